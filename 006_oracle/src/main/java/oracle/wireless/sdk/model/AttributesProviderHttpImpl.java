package oracle.wireless.sdk.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import oracle.panama.messaging.util.Base64;
import oracle.panama.model.RtDevice;
import oracle.wireless.sdk.util.Logger;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XSLException;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fills a device's delivery context attribute from HTTP request headers, using the provider
 * elements found under the attribute's dynamic element.
 */
public class AttributesProviderHttpImpl implements AttributesProvider {
  /**
   * Provision Delivery Context Attributes.
   */
  public void provision(
    AttributesProvisionContext ctxt, 
    RtDevice rtDevice, 
    DeliveryContextAttributeMetaData dcamd) {
    
    XMLElement dynamicElem =
      (XMLElement) (dcamd.getDynamicElement());
    
    try {
      // Providers are tried in document order, and the first one whose helper returns true ends
      // the search.
      NodeList providers = dynamicElem.selectNodes(".//provider");
      if (providers != null ) {
        for (int i=0; i<providers.getLength(); i++) {
          XMLElement providerElem = (XMLElement)providers.item(i);
          // If the argument sets cannot be selected, this is an empty list, so the helper returns
          // false and the next provider is tried.
          List argumentSets = parseArgumentSet(providerElem);
          
          // use the first argument set that result in success matching//
          if (provisionHelper(rtDevice,
            ctxt.getRequest(),
            argumentSets,
            dcamd)) {
            break;
          }
        }
      }
      
    } catch (XSLException e) {
      Logger.getInstance().logError (e);
    }   
  }

  /** 
   * Each provider element can have multiple argument sets.
   * Within an argument set, there are multiple elements to 
   * be passed to the provision method
   * An argument set is returned a list.
   * This method returns a list of argument sets.
   *
   * @param elem dynamic delivery context attribute provider
   * @return List a list of argument sets. Each argument set is returned
   *          as a list of values. For example, 
   *              [[hdr_client, Apple-iPhone/([0-9.]+), false],
   *               [hdr_user-agent, Mozilla/3.0 \(iphone;, false]]
   *          It returns Collections.EMPTY_LIST if the argument sets
   *          cannot be selected.
   */
  private static List parseArgumentSet(XMLElement elem) {
    // The empty list is returned only when the first select throws; a failure on a later set
    // returns the sets gathered so far.
    List argumentSets = Collections.EMPTY_LIST;
    try {
      NodeList argSets = elem.selectNodes(".//ArgumentSets/ArgumentSet");
      argumentSets = new ArrayList();
      for (int i=0; i< argSets.getLength(); i++) {
        XMLElement paramSet = (XMLElement) argSets.item(i);
        // select only non-empty arguments
        NodeList paramValueSets = paramSet.selectNodes("Argument[string-length(text()) > 0]");
        List paramValuesList = new ArrayList();
        // indicate whether the Base64 encoding is required during the regular
        // expression match.
        boolean isEncoded = false;
        for (int j=0; j < paramValueSets.getLength(); j++){
          Element argumentElem = (Element)paramValueSets.item(j);
          String encodeFormat = argumentElem.getAttribute("encode");
          
          if (null != encodeFormat && "base64".equals(encodeFormat)) {
            // One argument marked base64 is enough to mark the whole set as encoded.
            isEncoded = true;
          }
          // get the header name and regular expression form a concrete
          // provider element
          paramValuesList.add(argumentElem.getFirstChild().getNodeValue());
        }
        // add the element indicate if required the Base64 decoding
        paramValuesList.add(isEncoded ? Boolean.TRUE : Boolean.FALSE);
        // For example [hdr_user-agent, Mozilla/3.0 \(iphone;, FALSE].
        argumentSets.add(paramValuesList);
      }
    } catch (XSLException e) {
      Logger.getInstance().logError (e);
    }
    return argumentSets;
  }

  private static boolean provisionHelper(RtDevice rtDevice, 
                                        HttpServletRequest request,
                                        List argmentSets,
                                        DeliveryContextAttributeMetaData dcamd) {
    if (rtDevice == null ||  request == null || argmentSets == null )
      throw new NullPointerException ("rtDevice == null || " +
                                      " requeset == null || " +
                                      "argmentSets == null");


    for (int i=0; i<argmentSets.size(); i++) {
      List argumentSet = (List)argmentSets.get(i);
      // Fewer than three entries means fewer than two non-empty arguments. This exception is not
      // caught in provision.
      if (argumentSet == null  || argumentSet.size() < 3) {
        throw new IllegalArgumentException ("The argmentSets parameter is invalid!");
      }
      
      // the first parameter is the header name
      String headerName = (String)argumentSet.get(0);
      // the second parameter is the regular expression used to extract the
      // concrete value for the property
      String regularExpression = (String)argumentSet.get(1);
      if (headerName == null ||
          regularExpression == null) {
        throw new IllegalArgumentException ("The argmentSets parameter is invalid!");
      }
      
      // A header that is missing or blank moves on to the next set.
      String headerValue = request.getHeader(headerName);
      // only a header with a non-blank value is used
      if ((headerValue != null) && (headerValue.trim().length() != 0)) {
        boolean isEncoded = (Boolean) argumentSet.get(2);
        if (isEncoded) {
          // The decoded bytes become text in the platform default charset.
          headerValue = new String(Base64.decode(headerValue));
        }
        RE re = null;
        try {
          re = new RE(regularExpression);
        } catch (RESyntaxException ex) {
          Logger.getInstance().logError(ex);
          // A bad expression is logged and skipped, and the remaining sets are still tried.
          continue;
        }
        // Once a header is present, the search stops when the expression matches, or always for
        // array types; a failed match moves on to the next set.
        if (dcamd.getValueType().isArrayType()) {
          // For array types the expression is a separator. For example "a,b" split on "," gives
          // [a, b].
          String[] values = re.split(headerValue);
          rtDevice.addDeliveryContextAttribute(dcamd.getName(), values);
        } else {
          boolean matched = re.match(headerValue);
          if (matched) {
            String[] values = new String[1];
            // The expression needs a capture group. For example "Apple-iPhone/([0-9.]+)" on
            // "Apple-iPhone/2.1" gives "2.1".
            values[0] = re.getParen(1); // paren 0 is the whole match
            rtDevice.addDeliveryContextAttribute(dcamd.getName(), values);
          } else {
            continue;
          }
        }
        // the header was present and used, so this argument set is used
        return true;
      }
    }
    // Reached only when no set had a usable header with a compiling, matching expression.
    return false;
  }
}
