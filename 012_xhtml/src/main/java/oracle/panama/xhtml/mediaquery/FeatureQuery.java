/*
 * Evaluates one media feature expression, such as (min-width:100mm), against the feature values a
 * device reports. The constructor resolves the feature name through MediaMetaData. When the full
 * name is unknown, it strips a min- or max- prefix and records it as the comparison operator.
 * Values arrive through the constructor or through addVal. eval then dispatches on the feature's
 * data type, reads the matching typed value from XDevice, and compares it with the first given
 * value, or with any given value for set features. toString rebuilds the expression from the
 * resolved name, the operator and the values.
 */
package oracle.panama.xhtml.mediaquery;

import java.util.HashSet;
import java.util.Vector;

import oracle.panama.xhtml.XDevice;
import oracle.panama.xhtml.css.CSSUtil;

/**
 * Perform single feature query
 */
class FeatureQuery  {
  /**
   * Comparison operators: NONE means an exact match, MIN means the device value must be at least
   * the given one, and MAX means at most.
   */
  private static final int NONE = 1;
  private static final int MIN = 2;
  private static final int MAX = 3;

  private int op;
  private MediaFeature mediaFeature;
  private String origName;
  /**
   * Raw value strings as written in the query. This may be null or empty when the feature is used
   * without a value.
   */
  private Vector vals;

  FeatureQuery(String feature, Vector vals) 
            throws MediaQueryException {

    //Initialize 
    origName = feature; 
    MediaMetaData meta = MediaMetaData.getInstance();
    try {
      mediaFeature = meta.getMediaFeature(feature);
    } catch (Exception ex) {
      mediaFeature = null;
    }
    op = NONE;
    // Invalid feature?
    if (mediaFeature == null) {

      // In order to check for a valid feature with min- or max- prefix,
      // the feature name should have more than 4 characters.
      if (feature.length() < 5) {
        // A name under five characters cannot hold a four-character prefix plus a feature name, so
        // it is rejected as unknown.
        throw new MediaQueryException(MediaQueryException.UNKNOWN_FEATURE);
      }

      // If there's a min-/max- prefix, strip it and try again
      String prefix = feature.substring(0, 4);
      try {
        mediaFeature = meta.getMediaFeature(feature.substring(4));
      } catch (Exception ex) {
        mediaFeature = null;
      }
      // If this is still not a valid feature name, then something
      // is wrong.
      if (mediaFeature == null) {
        throw new MediaQueryException(MediaQueryException.UNKNOWN_FEATURE);
      // The feature must accept a min/max prefix
      } else if (!mediaFeature.isSupportMinMaxPrefix()) {
        // Prefix handling is allowed only for features that declare support for it.
        throw new MediaQueryException(MediaQueryException.UNKNOWN_FEATURE);
      } else if (prefix.equals("min-")) {
          op = MIN;
      } else if (prefix.equals("max-")) {
        op = MAX;
      } else {
        throw new MediaQueryException(MediaQueryException.UNKNOWN_FEATURE);
      }

    }

	this.vals = vals;
  }


  void addVal(String val) throws MediaQueryException {
	// Rejects any value for boolean features, a second value for integer features, and enumerated
	// values outside the feature's allowed list.
	int dataType = mediaFeature.getDataType();
    // A boolean feature takes no value, an integer feature a single one,
    // and an enumerated feature only allowed values
    if (dataType == MediaFeature.TYPE_BOOLEAN ||
		(dataType == MediaFeature.TYPE_INTEGER && vals != null && vals.size() == 1) ||
		(dataType == MediaFeature.TYPE_DISTINCT && !mediaFeature.isAllowedValue(val))) {
      throw new MediaQueryException(MediaQueryException.INVALID_VALUE);
    }

    // Create values vector
    if (vals == null) {
      vals = new Vector(1);
    }
    vals.add(val);
  }
  
  /**
   * A query with no value matches when the device reports a nonzero length in millimetres.
   */
  boolean handleLengthMediaQuery(String featureName, Vector vals, XDevice device) {

	if (vals == null || vals.size() == 0) {
		return device.getMediaFeatureLength(featureName, "mm") != 0;
	}
		
	// If value of length feature has a unit suffix, then parse it
	String lenStr = (String) vals.elementAt(0);
	//by default "mm"
	String unit = "mm";
	double len = 0d;
	StringBuffer lenBuffer = new StringBuffer();
	char[] lenCharArr = lenStr.toCharArray();
	// Collects the leading digits and dots as the number, and takes the rest from the first other
	// character as the unit. For example, "12.5cm" gives 12.5 and "cm", while "40" keeps the
	// default "mm".
	for (int i = 0; i < lenCharArr.length; i++) {
		  if (Character.isDigit(lenCharArr[i]) || lenCharArr[i] == '.') {
		    lenBuffer.append(lenCharArr[i]);
		  } else {
		    unit = lenStr.substring(i);
		    break;
		  }
	}
	
	// Pixel lengths never match on grid devices.
	if (CSSUtil.isGridDevice(device) && "px".equals(unit)) {
		return false;
	}

	// A value with no leading digit leaves the buffer empty, so parseDouble throws
	// NumberFormatException to the caller.
	len = Double.parseDouble(lenBuffer.toString());

	double cmprLen =  device.getMediaFeatureLength(featureName, unit);

    //Perform comparison, switching on comparison operator
	switch (op) {
    	case NONE:
      		return  (len == cmprLen);
    	case MIN:
    		// A device length of zero matches any minimum, but it never matches under MAX.
    		return  ((cmprLen >= len) || (cmprLen == 0.0d));
    	case MAX:
			return ((len >= cmprLen) && (cmprLen != 0.0d));
    	default:
    		return false;
    }
  }
  
  /**
   * Integer features without a value match when the device value is nonzero. String, set and ratio
   * features without a value never match.
   */
  boolean eval(XDevice device) {
    String featureName = mediaFeature.getName();

    //Compare value of feature with given value, switching on the feature's data type
    switch (mediaFeature.getDataType()) {
      case MediaFeature.TYPE_BOOLEAN:
        return device.getMediaFeatureBoolean(featureName);
      case MediaFeature.TYPE_INTEGER:
        int intVal = device.getMediaFeatureInteger(featureName);

        if (vals == null || vals.size() == 0) {
          return (intVal != 0);
		}

		// Only the first value is used, and a non-numeric value throws NumberFormatException from
		// here.
		int expected = Integer.parseInt((String) vals.elementAt(0));
		switch (op) {
		case  NONE:
			return  (expected == intVal);
		case  MIN:
			return  (intVal >= expected);
		case  MAX:
			return (expected >= intVal);
		default:
			return false;
		}

      case MediaFeature.TYPE_LENGTH:
       return this.handleLengthMediaQuery(featureName, this.vals, device);
      case MediaFeature.TYPE_DISTINCT:
      case MediaFeature.TYPE_STRING:
        String strVal = device.getMediaFeatureString(featureName);
        if (vals == null || vals.size() == 0) {
          return false;
        }
		return (strVal != null && strVal.equals((String)vals.elementAt(0)));
      case MediaFeature.TYPE_SET_OF_DISTINCT:
      case MediaFeature.TYPE_SET_OF_STRING:
        HashSet setVal = device.getMediaFeatureSet(featureName);
        if (setVal == null) {
          return false;
        }

        if (vals == null || vals.size() == 0) {
          return false;
        }
        int size = vals.size();
        for (int i = 0; i < size; i++) { 
		  // A set feature matches when any given value is in the device's set.
		  if (setVal.contains(vals.elementAt(i))) {
            return true;
          }
		} 
		return false;
      case MediaFeature.TYPE_RATIO:
		if (vals == null || vals.size() == 0) {
          return false;
        }	
			    
        MediaMetaData metaData = MediaMetaData.getInstance();

		MediaFeature feature = metaData.getMediaFeature(featureName);
		MediaFeature numerator = feature.getNumerator();
		MediaFeature denominator = feature.getDenominator();
		String numeratorName = numerator.getName();
		String denominatorName = denominator.getName();
		int numeratorType = numerator.getDataType();
		int denominatorType = denominator.getDataType();
		// numerator and denominator types should match and should
		// be integer or length
		if (numeratorType != denominatorType) {
		    throw new RuntimeException("numeratorType != denominatorType");
		}
		if ((numeratorType != MediaFeature.TYPE_INTEGER) &&
		   (numeratorType != MediaFeature.TYPE_LENGTH)) {
		    throw new RuntimeException("numeratorType != denominatorType");
		}
		int numeratorValue;
		int denominatorValue;
		// Length parts are read in points and truncated to int before the comparison.
		if (numeratorType == MediaFeature.TYPE_INTEGER) {
		    numeratorValue = device.getMediaFeatureInteger(numeratorName);
		    denominatorValue = device.getMediaFeatureInteger(denominatorName);
		} else {
		    numeratorValue = (int) 
				    device.getMediaFeatureLength(numeratorName, "pt");
		    denominatorValue = (int) 
				    device.getMediaFeatureLength(denominatorName, "pt");
		}
        String actual_ratio = (String) vals.elementAt(0);
		
		// The value must be written as numerator/denominator, such as "16/9". Without a '/', or
		// with an empty side, the query is false.
		int index = actual_ratio.indexOf('/');
		if (index < 0) {
		    return false;
		}
		String ratioNumeratorStr = actual_ratio.substring(0, index);
		String ratioDenominatorStr = actual_ratio.substring(index + 1);
	    
		if ( ratioNumeratorStr == null  || ratioNumeratorStr.length() == 0 ||
		     ratioDenominatorStr == null  || ratioDenominatorStr.length() == 0 ) {
		    return false;
		}

		try {
			// Ratios are compared by cross-multiplying instead of dividing. For a 1024x768 device
			// and "4/3", 1024*3 = 3072 and 768*4 = 3072, so NONE matches. MIN holds when the
			// device ratio is the larger. Parse failures are caught and give false.
			switch (op) {
			case  NONE:
				return  (
					numeratorValue * Integer.parseInt(ratioDenominatorStr) == denominatorValue * Integer.parseInt(ratioNumeratorStr));
			case  MIN:
				return  (
					numeratorValue * Integer.parseInt(ratioDenominatorStr) >= denominatorValue * Integer.parseInt(ratioNumeratorStr));
			case  MAX:
				return (
					numeratorValue * Integer.parseInt(ratioDenominatorStr) <= denominatorValue * Integer.parseInt(ratioNumeratorStr));
			default:
				return false;
			}
		} catch (Throwable t) {
			return false;
		}
      default:
        return false;
    }
  }
  
  /**
   * Produces, for example, "(max-width:100mm)", and each value is prefixed with its own colon.
   */
  public String toString() {
	StringBuffer buff = new StringBuffer();
	buff.append("(");
    String name = mediaFeature.getName();
    switch (op) {
      case MIN:
        buff.append("min-" + name);
        break;
      case MAX:
        buff.append("max-" + name);
        break;
      default:
        buff.append(name);
    }
    if (vals != null && vals.size() > 0) {
      for (int i = 0; i < vals.size(); i++) {
        buff.append(":" + (String) vals.elementAt(i));
      }
    }
    buff.append(")");
    return buff.toString();
  }

}
