package oracle.wireless.sdk.util;

import java.net.URLEncoder;
import java.util.ArrayList;

import oracle.panama.core.xform.XSLJava;
import oracle.panama.xhtml.XDeliveryContextAttribute;
import oracle.panama.xhtml.XDevice;
import oracle.wireless.sdk.SdkException;
import oracle.wireless.sdk.SdkRequestWrapper;
import oracle.wireless.sdk.model.SdkDeviceV2;
import oracle.wireless.sdk.rt.SdkSession;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** 
 * Replaces parameter placeholders, localized strings and entities in generated markup.
 */
public class PostProcessor {

  /**
   * Begins delimiter for dynamic data.
   */
  public static final String START_SEPARATOR = "__";

  /**
   * Ends delimiter for dynamic data.
   */
  public static final String END_SEPARATOR = "__";

  /**
   * Begins delimiter for local string.
   */
  public static final String BEGIN_LOCAL = "%local";

  /**
   * Ends delimiter for local string.
   */
  public static final String END_LOCAL = "%";

  private static final int MAX_PARAMETERNAME_LENGTH = 35;

  /**
   * Symbol for ampersand.
   */  
  public static final String AMP ="AMP";
  
  /**
   * Symbol for letter less than.
   */  
  public static final String LT = "LT";
  
  /**
   * Symbol for letter greater than.
   */  
  public static final String GT = "GT";


  private static PostProcessor instance = new PostProcessor();
  ArrayList pattern = new ArrayList();

  private PostProcessor() {
    pattern.add(new Pattern(START_SEPARATOR, END_SEPARATOR, null));
    pattern.add(new Pattern(BEGIN_LOCAL, END_LOCAL, null));
    pattern.add(new Pattern("<>", null, ""));
    pattern.add(new Pattern("</>", null, ""));
  }

  /**
   * Returns the global post processor instance.
  */ 
  public static PostProcessor getInstance() {
    return instance;
  }


  /**
   * Replaces __name__ placeholders in a URL with the values of the
   * request parameters of that name.
   *
   * @param urlString URL to process.
   * @param request  HTTP request.
   *
   * @return String URL string.
  */
  public String processURL(String urlString,
                           SdkRequestWrapper request) {
    StringBuffer sb = null;
    int pos = 0;
    int posNext = 0;

    if ((posNext = urlString.indexOf(START_SEPARATOR, pos)) != -1) {
      // allocate buffer only needed
      sb = new StringBuffer(urlString.length() + 10);

      while (posNext != -1) {
        // collect all before start separator
        sb.append(urlString.substring(pos, posNext));

        // move after start separator
        pos = posNext + START_SEPARATOR.length();

        // if next start separator remains unmatched -->
        // collect it in the StringBuffer
        posNext = urlString.indexOf(START_SEPARATOR, pos);
        if (posNext == -1) {
          // no matching separator
          sb.append(START_SEPARATOR);
          // the rest is appended after the loop
          break;
        }

        // compute var to be replaced
        if ((posNext - pos) > MAX_PARAMETERNAME_LENGTH) {
          // too long for a parameter name: keep the separator as text
          sb.append(START_SEPARATOR);

          // try again to locate next separator
          posNext = urlString.indexOf(START_SEPARATOR, pos);
          continue;
        }

        String var = urlString.substring(pos, posNext);

        // move past END_SEPARATOR
        pos = posNext + START_SEPARATOR.length();

        // get replacement value
        String value = null;

        if (var.equals(AMP)) {
          value = "&";
        }
        else if (var.equals(LT)) {
          value = "<";
        }
        else {
          value = request.getParameter(var);
          if (value != null) {
            value = URLEncoder.encode(value);
          }
        }

        // collect all but the start and end separator when
        // not found
        if (value == null) {
          int varpos = pos - var.length() - START_SEPARATOR.length() -
                       END_SEPARATOR.length();
          value = urlString.substring(varpos, pos);
        }

        sb.append(value);

        // check if there are more separators
        posNext = urlString.indexOf(START_SEPARATOR, pos);
      }
      // to collect all remaining chars
      sb.append(urlString.substring(pos));
    }

    // return unchanged string
    if (sb == null) {
      return urlString;
    }
    else {
      return sb.toString();
    }
  }


  /**
   * Processes the input string and replaces  the corresponding directive and string values.
   *
   * @param mlString xml string 
   * @param request HTTP request
   *
   * @return String containing the modified mlString
  */
  public final String process(String mlString,
                              SdkRequestWrapper request) throws SdkException {

                                SdkSession session = request.getSdkSession();
                                SdkDeviceV2 device = session.getDevice();

                                mlString = removeXMLProlog(mlString);

                                // Get additional reverse entity by deliver context attribute
                                ArrayList reversePattern = getReverseEntity(device);

                                int len = mlString.length();
                                int last_ind = 0;

                                StringBuffer out = new StringBuffer();

                                for (int i = 0; i < len; i++) {

                                  int next = checkPattern(pattern, request, out, mlString, i, last_ind);
                                  if (next == 0 && reversePattern != null)
                                    next = checkPattern(reversePattern, request, out, mlString, i, last_ind);

                                  if (next > 0) {
                                    last_ind = i + next;
                                    i = last_ind - 1;
                                  }
                                }


                                String prolog = device.getProlog();
                                String result = (last_ind > 0) ?
                                                mlString.substring(last_ind) :
                                                mlString;                                

                                if (out.length() > 0) {
                                  out.append(result);
                                  if (prolog != null && 
                                    prolog.trim().length() > 0) {
                                    return prolog + out.toString();
                                  }
                                  return out.toString();
                                }
                                else {
                                  if (prolog != null && 
                                    prolog.trim().length() > 0) {
                                    return prolog + result;
                                  }
                                  return result;
                                }
  }//process

  private String removeXMLProlog(String result) {                              
    // Cut out XML prolog from result string since it is a mistake to have it in the middle 
    int ind = result.indexOf("<?xml");
    if (ind >= 0) {
      int endInd = result.indexOf(">", ind);
      if (endInd > 0)
        return result.substring(0, ind) + result.substring(endInd + 1);
    }
    return result;
  }


  private ArrayList getReverseEntity(SdkDeviceV2 device) throws SdkException {
    ArrayList reversePattern = new ArrayList();

    XDevice xdevice = device.getXDevice();
    XDeliveryContextAttribute attr = 
      xdevice.getXDeliveryContextAttribute("ReverseEntityMap");

    if (attr != null) {
      Element root = attr.getXMLElement();
      try {
        for (Node n = root.getFirstChild(); n != null; ) {
          Node nextNode = n.getNextSibling();
          if (n instanceof Element) {
            String replace = ((Element)n).getAttribute("replace");
            String with = ((Element)n).getAttribute("with");
            if (replace != null && !"".equals(replace))
              reversePattern.add(new Pattern(replace, null, with));
          }
          n = nextNode;
        }
      }
      catch (Exception ex) {
        throw new SdkException(ex);
      }
    }

    return (reversePattern.size() > 0) ? reversePattern : null;
  }


  private int checkPattern(ArrayList pattern, SdkRequestWrapper inputValues,
                           StringBuffer out, String mlString, int mlString_index, int last_ind) {

    int vlen = pattern.size();
    int next = 0;
    for (int i = 0; i < vlen; i++) {
      next = replacePattern(out, inputValues, (Pattern)pattern.get(i), mlString, mlString_index, last_ind);
      if (next > 0)
        return next;
    }
    return 0;
  }


  private int replacePattern(StringBuffer out, SdkRequestWrapper inputValues, Pattern pattern,
                             String inputString, int input_ind, int last_ind) {

                               String start = pattern.getStart();
                               String end = pattern.getEnd();
                               String replace = pattern.getReplace();

                               int plen = start.length();
                               // pattern cannot fit in the rest of the input
                               if (input_ind + plen > inputString.length())
                                 return 0;
                               int i = 0;
                               // first check if pattern starts at current position
                               for (; i < plen; i++) {
                                 char ch = inputString.charAt(input_ind + i);
                                 if (start.charAt(i) != ch)
                                   return 0;
                               }

                               if (input_ind > last_ind)
                                 out.append(inputString.substring(last_ind, input_ind));

                               // Here when input ind begins with the pattern
                               if (end != null) {
                                 int ind = inputString.indexOf(end, input_ind + i);
                                 if (ind <= 0) 
                                   // no replacement
                                   out.append(start);
                                 else {
                                   // replace 
                                   String ivalue = inputString.substring(input_ind + i, ind).intern();
                                                                     

                                                                     if (BEGIN_LOCAL == start) {
                                                                       String value = XSLJava.getLocalizedMessage(ivalue.trim());
                                                                       if (value != null && value.length() != 0)
                                                                         out.append(value);
                                                                       else {
                                                                         Logger.getInstance().logWarning ("Missing localized string for \"" + ivalue + "\"");
                                                                         out.append(start);
                                                                         out.append(ivalue);
                                                                         out.append(end);
                                                                       }            
                                                                     }
                                                                     else if (AMP == ivalue) {
                                                                       out.append('&');
                                                                     }
                                                                     else if (LT == ivalue) {
                                                                       out.append('<');
                                                                     }
                                                                     else if (GT == ivalue) {
                                                                       out.append('>');
                                                                     }
                                                                     else {
                                                                       if (inputValues != null) {
                                                                         String value = inputValues.getParameter(ivalue);
                                                                         if (value != null) {
                                                                           appendEscaped(out, value);
                                                                         }
                                                                         else {
                                                                           out.append(start);
                                                                           out.append(ivalue);
                                                                           out.append(end);
                                                                         }
                                                                       }
                                                                     }
                                                                     return i + ivalue.length() + end.length();
                                 }
                               }
                               else {
                                 if (replace != null) {
                                   out.append(replace);
                                   return i;
                                 }
                                 else
                                   out.append(start);
                               }
                               return i;
  }//replacePattern


  private static void appendEscaped(StringBuffer out, String value) {
    for (int k = 0; k < value.length(); k++) {
      char c = value.charAt(k);
      switch (c) {
        case '&': out.append("&amp;"); break;
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&#39;"); break;
        default: out.append(c);
      }
    }
  }


  /**
   * A start delimiter together with either an end delimiter or a replacement text.
  */
  public static class Pattern {
    String start = null;

    String end = null;

    String replace = null;

    /**
     * Constructs a pattern.
     *
     * @param start Starting delimiter for dynamic data.
     * @param end Ending delimiter.
     * @param replace Should be null if close pattern is not empty.
    */
    public Pattern(String start, String end, String replace) {
      this.start = start.intern();
      if (end != null)
        this.end = end.intern();
      if (replace != null)
        this.replace = replace.intern();
    }

    /**
     * Gets the Starting delimiter for dynamic data.
    */
    public String getStart() {
      return start;
    }

    /**
     * Gets the Ending delimiter.
    */
    public String getEnd() {
      return end;
    }

    /**
     * Gets the replace pattern.
     *
     * @return String containing the replace pattern.
    */
    public String getReplace() {
      return replace;
    }

  }

}
