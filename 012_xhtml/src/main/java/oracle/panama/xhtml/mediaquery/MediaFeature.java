package oracle.panama.xhtml.mediaquery;

import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
  * This class represents a a media feature. This instance of this class may be
  * retrieved through the {@link MediaMetaData MediaMetaData}.
  * A media feature may have the following attributes:
  *
  * <ul>
  * <li>name - name of media feature.</li>
  * <li>description - human readable description of media feature.</li>
  * <li>dataType - data type of media feature value.</li>
  * <li>numerator -this attribute is set if <code>dataType</code> is <code>ratio</code>.
  * The <code>numerator</code> will be retrieved against the <code>MediaMetaData</code>
  * when calling the <code>getNumerator</code> method. The <code>numerator</code> only has
  * description information, there is no dataType for it - it's always a numeric value.</li>
  * <li>denominator - this attribute is set if <code>dataType</code> is <code>ratio</code>.
  * The <code>denominator</code> will be retrieved against the <code>MediaMetaData</code>
  * when calling the <code>getDenominator</code> method. The <code>denominator</code> only has
  * description information, there is no dataType for it - it's always a numeric value.</li>
  * <li>supportMinAndMax - This attribute is only set when <code>dataType</code> is <code>integer</code>,
  * <code>length</code>, or <code>ratio</code>. This attribute indicates if the media feature
  * supports <code>min</code> and <code>max</code> prefix. If this value is set to "<code>true</code>",
  * it means the media feature supports the following formats:</li>
  *
  * <pre>
  * (mf: num);
  * (min-mf: num);
  * (max-mf: num);
  * mf (media-query);
  * mf   min 'num'  (media-query);  /string value/
  * mf   mac 'num'  (media-query);
  * min-mf (media-query);
  * min-mf min 'num2' (media-query);
  * min-mf max 'num2' (media-query);
  * max-mf (media-query);
  * max-mf min 'num2' (media-query);
  * max-mf max 'num2' (media-query);
  * </pre>
  *
  * <ul>
  * <li>If supportMinAndMax="<code>true</code>" and dataType=="<code>integer</code>" then
  * 'num', and 'num2' are non-negative integer numbers.</li>
  * <li>If supportMinAndMax="<code>true</code>" and dataType=="<code>length</code>", then
  * 'num' and 'num2' are numbers (positive or negative) followed by a length unit
  * identifier with the number. For example, 15px, 12em, and 5mm are 3 numeric length
  * values.</li>
  * <li>If supportMinAndMax="<code>true</code>" and dataType=="<code>ratio</code>", then
  * 'num' and 'num2' are <u>non-negative</u> integer numbers followed by the
  * character <code>/</code> (the slash character) and another non-negative integer number.
  * </li>
  * </ul>
  *
  * <li>If <code>dataType</code> is <code>string</code>, <code>set of string</code>,
  * <code>distinct</code>, or <code>set of distinct</code>, the attribute
  * <code>supportMinMaxPrefix</code> should be <code>false</code>.</li>
  *</ul>
  *
  */

public class MediaFeature
{
    /**
     * Each TYPE_ constant is a possible value of type. Adding one also needs an entry in both
     * nameToType and typeToName, or construction rejects the new name and toString prints "null"
     * for it.
     */
    public static final int TYPE_BOOLEAN        = 1;
    public static final int TYPE_INTEGER        = 2;
    public static final int TYPE_LENGTH         = 3;
    public static final int TYPE_DISTINCT       = 4;
    public static final int TYPE_SET_OF_DISTINCT= 5;
    public static final int TYPE_STRING         = 6;
    public static final int TYPE_SET_OF_STRING  = 7;
    public static final int TYPE_RATIO          = 8;
    public static final String TYPE_NAME_BOOLEAN        = "boolean";
    public static final String TYPE_NAME_INTEGER        = "integer";
    public static final String TYPE_NAME_LENGTH         = "length";
    public static final String TYPE_NAME_DISTINCT       = "distinct";
    public static final String TYPE_NAME_SET_OF_DISTINCT= "set of distinct";
    public static final String TYPE_NAME_STRING         = "string";
    public static final String TYPE_NAME_SET_OF_STRING  = "set of string";
    public static final String TYPE_NAME_RATIO          = "ratio";
    public static final String SCREEN = "screen";
    public static final String AURAL = "aural";
    public static final String HANDHELD = "handheld";
    public static final String DEVICE_WIDTH   = "device-width";
    public static final String DEVICE_HEIGHT  = "device-height";
    public static final String PAGED = "paged";
    public static final String ASYNC = "async";
    public static final String TABLES = "tables";
    public static final String TTY = "tty";

    /** Length unit: inches. */
    public static final String UNIT_INCHES          = "in";
    /** Length unit: centimeters */
    public static final String UNIT_CENTIMETERS     = "cm";
    /** Length unit: millimeters */
    public static final String UNIT_MILLIMETERS     = "mm";
    /** Length unit: points */
    public static final String UNIT_POINTS          = "pt";
    /** Length unit: PICAS: a pica is a typographical unit of measure; 1 pica = 12pt.*/
    public static final String UNIT_PICAS           = "pc";
    /** Length unit: em, names of CSS which corresponds to a unit of font size */
    public static final String UNIT_EM              = "em";
    /** Length unit: pixels*/
    public static final String UNIT_PIXELS          = "px";

    /* collection of name/value pair -> name is string, and value is Integer. */
    private static HashMap nameToType = new HashMap();
    static {
        // Keys are matched exactly and case-sensitively against the dataType attribute, so
        // "Integer" or "set  of string" is not recognised.
        nameToType.put(TYPE_NAME_BOOLEAN, new Integer(TYPE_BOOLEAN));
        nameToType.put(TYPE_NAME_INTEGER, new Integer(TYPE_INTEGER));
        nameToType.put(TYPE_NAME_LENGTH, new Integer(TYPE_LENGTH));
        nameToType.put(TYPE_NAME_DISTINCT, new Integer(TYPE_DISTINCT));
        nameToType.put(TYPE_NAME_SET_OF_DISTINCT, new Integer(TYPE_SET_OF_DISTINCT));
        nameToType.put(TYPE_NAME_STRING, new Integer(TYPE_STRING));
        nameToType.put(TYPE_NAME_SET_OF_STRING, new Integer(TYPE_SET_OF_STRING));
        nameToType.put(TYPE_NAME_RATIO, new Integer(TYPE_RATIO));
    }
    private static HashMap typeToName;
    static {
        // This is the reverse of nameToType and is read only by toString; a type with no entry
        // here prints as "null".
        typeToName = new HashMap();
        typeToName.put(new Integer(TYPE_BOOLEAN), TYPE_NAME_BOOLEAN);
        typeToName.put(new Integer(TYPE_INTEGER), TYPE_NAME_INTEGER);
        typeToName.put(new Integer(TYPE_LENGTH), TYPE_NAME_LENGTH);
        typeToName.put(new Integer(TYPE_DISTINCT), TYPE_NAME_DISTINCT);
        typeToName.put(new Integer(TYPE_SET_OF_DISTINCT), TYPE_NAME_SET_OF_DISTINCT);
        typeToName.put(new Integer(TYPE_STRING), TYPE_NAME_STRING);
        typeToName.put(new Integer(TYPE_SET_OF_STRING), TYPE_NAME_SET_OF_STRING);
        typeToName.put(new Integer(TYPE_RATIO), TYPE_NAME_RATIO);
    }

    private String name;
    private int type; // Use constant TYPE_* defined in this class as the value for this attribute.
    private boolean supportMinMaxPrefix;

    /* This variable is only set when <code>type</code> is set to TYPE_DISTINCT
       or TYPE_SET_OF_DISTINCT.
     */
    private Vector allowedValues = new Vector();

    /* This variable is only set when <code>type</code> is set to TYPE_RATIO. */
    private String numerator;
    /* This variable is only set when <code>type</code> is set to TYPE_RATIO. */
    private String denominator;

    private String category;
    private String description;


    /**
     * Builds a feature from one MediaFeature element of the configuration. The element's parent
     * must be an Element, and its name attribute becomes the category.
     */
    MediaFeature(Element elem)
        throws MediaQueryException
    {
        name = elem.getAttribute("name");
        String dataType = elem.getAttribute("dataType");
        // A dataType not found in nameToType stops construction with MediaQueryException(3), so
        // the rest of the element is never read.
        Integer typeObj = (Integer) nameToType.get(dataType);
        if (typeObj == null) {
            throw (new MediaQueryException(MediaQueryException.UNKNOWN_FEATURE));
        } else {
            type = typeObj.intValue();
        }

        String supportMinMaxPrefixAttr = elem.getAttribute("supportMinMaxPrefix");
        // Any value other than yes/true/on in any letter case, including an absent attribute,
        // gives false.
        supportMinMaxPrefix = getBooleanValue(supportMinMaxPrefixAttr);
        description = elem.getAttribute("description");

        Element parent = (Element) elem.getParentNode();
        category = parent.getAttribute("name");

        // Allowed values are collected only for the distinct types. For other types the Vector
        // stays empty, and getAllowedValue refuses to return it.
        if ((type == TYPE_DISTINCT) || (type == TYPE_SET_OF_DISTINCT)) {
            // getElementsByTagName walks all descendants in document order, so nested AllowedValue
            // elements are included. Duplicates are kept, and order is preserved.
            NodeList valueNL = elem.getElementsByTagName("AllowedValue");
            int valueLen = valueNL.getLength();

            for (int i=0; i < valueLen; i++) {
                Element valueEl = (Element) valueNL.item(i);
                // Each AllowedValue must have its text as its first child. An empty element, or
                // one that starts with a comment or a child element, makes construction fail with
                // a runtime exception.
                Text textNode = (Text) valueEl.getFirstChild();
                String value = textNode.getNodeValue();
                allowedValues.addElement(value);
            }
        } else if (type == TYPE_RATIO) {
            // Only the referenced feature names are stored. They are resolved later through
            // MediaMetaData when getNumerator or getDenominator is called.
            numerator = elem.getAttribute("numerator");
            denominator = elem.getAttribute("denominator");
        }
    }

    /**
     * This method translates a string into a boolean value.
     * @param  value - string representation of boolean value.
     *                 "yes", "Yes", "true", "True", "on", "On" means true.
     */

    public static boolean getBooleanValue(String value) {
        // equalsIgnoreCase also covers the exact matches and returns false for null, so null never
        // raises an exception here.
        boolean rv =
            "yes".equals(value) || "yes".equalsIgnoreCase(value) ||
            "true".equals(value) || "true".equalsIgnoreCase(value) ||
            "on".equals(value) || "on".equalsIgnoreCase(value);

        return rv;
    }

    /**
     * Prints out the meta data information on this media feature.
     */

    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("<MediaFeature name=\"");
        buffer.append(getName());
        buffer.append("\" dataType=\"");
        buffer.append(typeToName.get(new Integer(getDataType())));

        // getNumerator and getDenominator resolve through the MediaMetaData singleton. Printing a
        // ratio feature therefore loads the metadata and embeds the referenced feature's whole
        // toString output in the attribute text. An unknown referenced name throws
        // IllegalArgumentException unless it starts with "min-" or "max-", in which case "null" is
        // printed.
        if (type == TYPE_RATIO) {
            buffer.append("\" numerator=\"");
            buffer.append(getNumerator());
            buffer.append("\" denominator=\"");
            buffer.append(getDenominator());
        }

                
        buffer.append("\" supportMinMaxPrefix=\"");
        buffer.append(isSupportMinMaxPrefix());
        buffer.append("\" description=\"");
        buffer.append(getDescription());
        buffer.append("\">");
        // The platform line separator is used, so the output differs between systems.
        buffer.append(System.getProperty("line.separator"));
        
        if ((type == TYPE_DISTINCT) || (type == TYPE_SET_OF_DISTINCT)) {
            for (int i=0; i < allowedValues.size(); i++) {
                buffer.append("\t<AllowedValue>");
                buffer.append(allowedValues.elementAt(i));
                buffer.append("</AllowedValue>");
                buffer.append(System.getProperty("line.separator"));
            }
        }
        
        buffer.append("</MediaFeature>");

        return (buffer.toString());
    }

    /**
     * Gets the name of this media feature.
     */

    public String getName() {
        return (name);
    }

    /**
     * Gets the data type of value of this media feature.
     *
     * @return an integer value representing the data type of value as defined
     *         in CSS3.
     */

    public int getDataType() {
        return (type);
    }

    /**
     * Returns whether min and max prefix are supported by this media feature.
     */

    public boolean isSupportMinMaxPrefix() {
        return (supportMinMaxPrefix);
    }

    /**
     * Gets the allowed values. This method should be called only
     * when the method {@link #getDataType getDataType} returns
     * <code>TYPE_DISTINCT</code> or <code>TYPE_SET_OF_DISTINCT</code>.
     *
     * @throw UnsupportedOperationException this method is called when
     *        {@link #getDataType getDataType} returns value other than
     *        <code>TYPE_DISTINCT</code> or <code>TYPE_SET_OF_DISTINCT</code>.
     */

    public Vector getAllowedValue()
    {
        // The returned Vector is the feature's own list, not a copy. Changes made by a caller
        // alter what isAllowedValue accepts.
        if ((type != TYPE_DISTINCT) && (type != TYPE_SET_OF_DISTINCT)) {
            throw new UnsupportedOperationException();
        }
        return (allowedValues);
    }

    /**
     * Checks to see if the given string is one of the allowed values.
     * @param value is as string value to be checked.
     *
     * @throw UnsupportedOperationException if this method is called when the
     *        "data type" is not TYPE_DISTINCT nor TYPE_SET_OF_DISTINCT.
     */

    public boolean isAllowedValue(String value) {
        if ((type != TYPE_DISTINCT) && (type != TYPE_SET_OF_DISTINCT)) {
            throw new UnsupportedOperationException();
        }
        // The match is exact and case-sensitive through String.equals. A null value is accepted as
        // input and returns false unless null was stored.
        return (allowedValues.contains(value));
    }

    /**
     * This method returns the description of this media feature.
     */

    public String getDescription() {
        return (description);
    }

    /**
     * Gets the numberator media feature. If this media feature's
     * value is not a ratio media feature type, this means
     * {@link #getDataType getDataType} does not return <code>TYPE_RATIO</code>,
     * then this method will always throw <code>UnsupportedOperationException</code>
     * exception.
     *
     * @exception UnsupportedOperationException if this media feature does not
     *     support numerator media feature.
     */

    public MediaFeature getNumerator()
        throws UnsupportedOperationException
    {
        if (type != TYPE_RATIO) {
            throw new UnsupportedOperationException();
        }

        // Resolves the stored name on every call. The metadata singleton is loaded on first use,
        // and its failure surfaces here as a RuntimeException.
        MediaMetaData metaData = MediaMetaData.getInstance();
        MediaFeature feature = metaData.getMediaFeature(numerator);

        return (feature);
    }

    /**
     * Gets the denominator media feature. If this media feature's
     * value is not a ratio media feature type, this means
     * {@link #getDataType getDataType} does not return <code>TYPE_RATIO</code>,
     * then this method will always throw <code>UnsupportedOperationException</code>
     * exception.
     *
     * @exception UnsupportedOperationException if this media feature does not
     *     support denominator media feature.
     */

    public MediaFeature getDenominator()
        throws UnsupportedOperationException
    {
        if (type != TYPE_RATIO) {
            throw new UnsupportedOperationException();
        }

        MediaMetaData metaData = MediaMetaData.getInstance();
        MediaFeature feature = metaData.getMediaFeature(denominator);

        return (feature);
    }

    /**
     * Converts the value in the units specified (in, cm, mm, pt, pc) to
     * value in pt units.
     *
     * @return the value converted to units of pt.
     * @throws IllegalArgumentException if the unit is invalid.
     */

    public static double convertToPoints(double value, String unit) {
        double rv = 0d;

        if (UNIT_INCHES.equals(unit)) {
            // Example: 2 in gives 144 pt.
            rv = (value * 72);  // 72 points/inch
        }
        else if (UNIT_CENTIMETERS.equals(unit)) {
            // Example: 2.54 cm gives exactly 72 pt, and 1 cm gives about 28.35 pt.
            rv = (value * 72) / 2.54d;   // 72 points/inch = 2.54 cm/inch
        }
        else if (UNIT_MILLIMETERS.equals(unit)) {
            // Example: 25.4 mm gives 72 pt, and 10 mm gives about 28.35 pt.
            rv = (value * 72) / (2.54d * 10d);  // 72 points/inch = (25.4 mm/inch)
        }
        else if (UNIT_POINTS.equals(unit)) {
            rv = value;     // unit is pt.
        }
        else if (UNIT_PICAS.equals(unit)) {
            // Example: 3 pc gives 36 pt.
            rv = (value * 12d); // 1 pica = 12pt.
        }
        else {
            // Unit names are case-sensitive, and null is rejected here too. Units "em" and "px"
            // are also rejected, because they have no fixed size in points.
            throw (new IllegalArgumentException("Unsupported unit = \"" + unit + "\""));
        }

        return (rv);
    }

    /**
     * Converts from a value in pt units to the value in other
     * units (in, cm, mm, pt, pc).
     *
     * @return the value in units as specified by parameter <code>unit</code>
     *  from the value with unit pt.
     * @throws IllegalArgumentException if the unit is invalid.
     */

    public static double convertFromPoints(double value, String unit) {
        double rv = 0d;

        if (UNIT_INCHES.equals(unit)) {
            // Example: 144 pt gives 2 in.
            rv = value/72;  // 72 points/inch
        }
        else if (UNIT_CENTIMETERS.equals(unit)) {
            // Example: 72 pt gives 2.54 cm. Dividing before multiplying may differ from the
            // reverse conversion in the last bits of the double.
            rv = (value/72) *2.54;   // 72 points/inch = 2.54 cm/inch
        }
        else if (UNIT_MILLIMETERS.equals(unit)) {
            // Example: 72 pt gives 25.4 mm.
            rv = (value/72) *2.54*10;  // 72 points/inch = (25.4 mm/inch)
        }
        else if (UNIT_POINTS.equals(unit)) {
            rv = value;     // unit is pt.
        }
        else if (UNIT_PICAS.equals(unit)) {
            // Example: 36 pt gives 3 pc.
            rv = (value/12d); // 1 pica = 12pt.
        }
        else {
            throw (new IllegalArgumentException("Unsupported unit = \"" + unit + "\""));
        }

        return (rv);
    }

    /**
     * Round-trips one inch: 72 pt, then 2.54 cm. Neither result is printed.
     */
    public static void main(String[] args) {
        double pointsPerInch = convertToPoints(1, "in");
        double cmPerInch = MediaFeature.convertFromPoints(pointsPerInch, "cm");
        System.exit(0);
    }
}
