package oracle.panama.xhtml.mediaquery;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import oracle.panama.xhtml.Util;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This is a singleton class for getting access to media queries meta data.
 * This class reads its data from a XML configuration file. The media query
 * meta data include media types and media features.
 *
 */

public class MediaMetaData
{
    /**
     * Lazily built from the classpath configuration on the first getInstance call, and shared from
     * then on.
     */
    private static volatile MediaMetaData instance = null;
    private static final String TAG_MEDIA_TYPES = "MediaTypes";
    private static final String TAG_MEDIA_TYPE = "MediaType";
    private static final String TAG_MEDIA_FEATURES = "MediaFeatures";
    private static final String TAG_CATEGORY = "Category";
    private static final String TAG_MEDIA_FEATURE = "MediaFeature";
    private static final String ATTR_NAME = "name";
    private static final String XML_FILE = "oracle/panama/xhtml/mediaquery/MediaMetaData.xml";
    private static final String REV_MAP_NAME = "iasw";
    private HashMap mediaTypes;
    private ArrayList mediaTypesNames;
    private HashMap mediaFeatures;
    private ArrayList mediaFeaturesNames;
    private HashMap mediaFeatureCategories;
    private ArrayList mediaFeatureCategoriesNames;
    private HashMap mediaAttrsMappings;

    /**
     * Gets the MediaMetaData singleton instance.
     *
     * @exception A runtime exception if an error occurs during processing
     *            of the media query XML configuration file.
     */

    public static MediaMetaData getInstance() {
        // When loading fails, instance stays null. Every later call tries to load again and throws
        // again.
        if (instance == null){
            synchronized (MediaMetaData.class){
                if(instance == null){
                    try {
                        instance = new MediaMetaData();
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        // Only the cause's toString text is kept in the new exception; the stack
                        // trace goes to standard error first.
                        throw (new RuntimeException(ex.toString()));
                    }
                }
            }

        }
        return(instance);
    }

    /**
     * Constructor.
     */

    private MediaMetaData()
        throws Exception
    {
        // Read as a classpath resource, so the XML must ship alongside these classes.
        XMLDocument doc = Util.getXMLContentFromClassPath(XML_FILE);
        Element root = doc.getDocumentElement();

        loadMediaTypes(root);
        loadMediaFeatures(root);
    }

    /**
     * Loads permitted media types.
     *
     * @param root - root element in the DOM tree.
     */

    private void loadMediaTypes(Element root) {
        NodeList typesNL = root.getElementsByTagName(TAG_MEDIA_TYPES);
        // Only the first MediaTypes element is read, and the configuration must contain one.
        Element typesEl = (Element) typesNL.item(0);
        NodeList typeNL = typesEl.getElementsByTagName(TAG_MEDIA_TYPE);
        int typeLen = typeNL.getLength();

        mediaTypes = new HashMap(typeLen);
        mediaTypesNames = new ArrayList(typeLen);

        for (int i=0; i < typeLen; i++) {
            Element el = (Element) typeNL.item(i);
            String name = el.getAttribute(ATTR_NAME);
            // Key and value are the same name, so isSupportedMediaType can test values. A repeated
            // name is stored once in the map but listed twice in mediaTypesNames.
            mediaTypes.put(name, name);
            mediaTypesNames.add(name);
        }
    }

    /**
     * Loads permitted media features.
     *
     * @param root - root element in the DOM tree.
     */

    private void loadMediaFeatures(Element root)
        throws MediaQueryException
    {
        NodeList featuresNL = root.getElementsByTagName(TAG_MEDIA_FEATURES);
        Element featuresEl = (Element) featuresNL.item(0);
        NodeList categoryNL = featuresEl.getElementsByTagName(TAG_CATEGORY);
        int categoryLen = categoryNL.getLength();

        mediaFeatureCategories = new HashMap(categoryLen);
        mediaFeatureCategoriesNames = new ArrayList(categoryLen);
        // Features from all categories share one map. This is why a feature name must be unique
        // across the whole file, not just within its category.
        mediaFeatures = new HashMap();
        mediaAttrsMappings = new HashMap();
        mediaFeaturesNames = new ArrayList();

        for (int i=0; i < categoryLen; i++) {
            Element categoryEl = (Element) categoryNL.item(i);
            addFeatureCategory(categoryEl);
        }
    }

    /**
     * Adds media feature category.
     * feature category consists of a collection of media features and each
     * media feature in this category have similar properties.
     *
     * @param elem - the "Category" element in the DOM tree
     */

    private void addFeatureCategory(Element elem)
        throws MediaQueryException
    {

        NodeList featureNL = elem.getElementsByTagName(TAG_MEDIA_FEATURE);
        int featureLen = featureNL.getLength();
        ArrayList features = new ArrayList(featureLen);

        for (int i=0; i < featureLen; i++) {
            Element featureEl = (Element) featureNL.item(i);
            String featureName = featureEl.getAttribute(ATTR_NAME);
            features.add(featureName);
            // A failure in any feature aborts the whole load, leaving no partial metadata.
            MediaFeature feature = new MediaFeature(featureEl);
            // A name repeated in a later category replaces the earlier MediaFeature here. It
            // remains listed in both categories and appears twice in mediaFeaturesNames.
            mediaFeatures.put(featureName, feature);
            String attrName = featureEl.getAttribute(REV_MAP_NAME);
            
            // Features with a blank iasw attribute get no mapping. The stored value is the
            // untrimmed attribute text.
            if ((attrName != null) && (attrName.trim().length() > 0)) {
                mediaAttrsMappings.put(featureName, attrName);
            }

            mediaFeaturesNames.add(featureName);
        }

        String categoryName = elem.getAttribute(ATTR_NAME);

        mediaFeatureCategories.put(categoryName, features);
        mediaFeatureCategoriesNames.add(categoryName);
    }

    /**
     * Gets media types list of strings.
     */

    public Iterator getMediaTypes() {
        return (mediaTypesNames.iterator());
    }

    /**
     * Determines whether the given media type is supported.
     */

    public boolean isSupportedMediaType(String mediaType) {
        return (mediaTypes.containsValue(mediaType));
    }

    /**
     * Gets media feature categories.
     */

    public Iterator getMediaFeatureCategories() {
        return (mediaFeatureCategoriesNames.iterator());
    }

    /**
     * Gets media features list of strings for the given category,
     * or null if the category is unknown.
     *
     * @param category - the category of media features.
     */

    public Iterator getMediaFeatures(String category) {
        ArrayList featuresNames = (ArrayList) mediaFeatureCategories.get(category);

        // Unknown categories give null, not an empty iterator, so callers must check for it.
        if(featuresNames == null)
            return null;

        return (featuresNames.iterator());
    }

    /**
     * Gets the permitted media features.
     */

    public Iterator getMediaFeatures() {
        return (mediaFeaturesNames.iterator());
    }


    /**
     * Determines whether the given media feature is supported.
     */

    public boolean isSupportedMediaFeature(String mediaFeature) {
        boolean rv = mediaFeatures.containsKey(mediaFeature);

        return (rv);
    }

    /**
     * Gets media feature instance.
     */

    public MediaFeature getMediaFeature(String name) {
        // Null or empty names are rejected before lookup.
        if ((name == null) ||
            (name.length() == 0)) {
            throw (new IllegalArgumentException("name == null || name.length() == 0"));
            }

        MediaFeature feature = (MediaFeature) mediaFeatures.get(name);

        // Unregistered names starting with "min-" or "max-" return null instead of throwing, so
        // callers must handle a null result for prefixed forms.
        if ((feature == null) && (!name.startsWith("min-")) && (!name.startsWith("max-"))) {
            throw (new IllegalArgumentException("Unsupported media feature: \"" + name + "\""));
        }

        return (feature);
    }
    
    public String getDeliveryContextAttributeName(String feature) {
        if (feature == null) {
            throw (new IllegalArgumentException("The given feature name can not be null!"));
        }

        // Only features declared with a non-blank iasw attribute have an entry. Every other name,
        // including registered features, is rejected.
        String attrName = (String) mediaAttrsMappings.get(feature);

        if (attrName == null) {
            throw new IllegalArgumentException("The given feature name \"" + feature + "\" is invalid!");
        }
        
        return (attrName);
    }
    
    /**
     * Prints out the media query meta data configuration.
     * The output is in XML format.
     */

    public String toString() {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        println(pw, 0, "<MediaMetaData>");

        println(pw, 1, "<MediaTypes>");
        Iterator iterator = getMediaTypes();

        while (iterator.hasNext()) {
            String mediaType = (String) iterator.next();
            println(pw, 2, "<MediaType name=\"" + mediaType + "\"/>");
        }

        println(pw, 1, "</MediaTypes>");
        println(pw, 1, "<MediaFeatures>");

        iterator = getMediaFeatureCategories();

        while (iterator.hasNext()) {
            String category = (String) iterator.next();
            println(pw, 2, "<Category name=\"" + category + "\">");

            Iterator featureIterator = getMediaFeatures(category);
            while (featureIterator.hasNext()) {
                String mfName = (String) featureIterator.next();
                MediaFeature feature = getMediaFeature(mfName);
                // A feature's own output spans several lines. Only its first line gets the
                // three-tab indent.
                println(pw, 3, feature.toString());
            }

            println(pw, 2, "</Category>");
        }

        println(pw, 1, "</MediaFeatures>");
        println(pw, 0, "</MediaMetaData>");

        String rv = sw.toString();
        return (rv);
    }

    /**
     * A private method for adding new line with tabs.
     */

    private void println(PrintWriter pw, int offset, String val) {
        // Example: an offset of 2 prints two tab characters before the value.
        for (int i=0; i < offset; i++) {
            pw.print("\t");
        }

        pw.println(val);
    }

    /**
     * Test method.
     */

    public static void main(String[] args) {
        MediaMetaData metaData = getInstance();
        System.out.println(metaData.toString());
    }
}
