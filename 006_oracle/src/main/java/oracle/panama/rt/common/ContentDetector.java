/*
 * Sorts content returned by a service into one result kind on a ProcessingContext. It chooses
 * first by Content-Type prefix and then, for XML, by the parsed root's local name and namespace,
 * its profile attribute or the DOCTYPE. The String setContent lowercases the type, tests prefixes
 * in a fixed order, and then either hands off to a detect method or parses mobile XML and XAD
 * itself; each branch ends in one context setter or an exception. Parse failures are mostly
 * rethrown as PanamaException with key "mcs.error.result.parse.invalidxml". The byte[] setContent
 * guesses a missing type and decodes only octet-stream bytes.
 */
package oracle.panama.rt.common;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLConnection;

import oracle.panama.PanamaException;
import oracle.panama.rt.ProcessingContext;
import oracle.panama.xhtml.Util;
import oracle.xml.parser.v2.DTD;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.XFormsConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
* Detects the type of returned result from a service instance
 * @see oracle.panama.rt.ProcessingContext
 */

public class ContentDetector {

  /**
   * The single instance has no fields; every method is static, so callers can go through either
   * the instance or the class.
   */
  private final static ContentDetector instance = new ContentDetector();

  public final static ContentDetector getInstance() {
    return instance;
  }

  private ContentDetector() {
  }

  /**
   * The three *_TAG_CODE values index this array, e.g. HTML_TAG_CODE 1 selects "html". The *_TAG
   * strings below are read from it when the class loads, so reordering the array changes which tag
   * each constant holds.
   */
  static String [] rootTags = { "SimpleResult", "html", "application" };

  static int SIMPLERESULT_TAG_CODE = 0;
  static int HTML_TAG_CODE = 1;
  static int XAD_APPLICATION_TAG_CODE = 2;

  static String SIMPLERESULT_TAG = rootTags[SIMPLERESULT_TAG_CODE].intern();
  static String HTML_TAG = rootTags[HTML_TAG_CODE].intern();
  static String XAD_APPLICATION_TAG = rootTags[XAD_APPLICATION_TAG_CODE].intern();
  /**
   * Both names are "profile". The first is read as an attribute on the root or head element, and
   * the second as a Content-Type parameter by parseProfile, whose fixed offset of 8 depends on
   * this value being seven characters long.
   */
  static String XHTML_PROFILE_ATTR_NAME = "profile";
  static String HTTP_PROFILE_PARAM_NAME = "profile";

  public final static String CONTENT_TYPE_TEXT_PLAIN = "text/plain".intern();
  public final static String CONTENT_TYPE_TEXT_HTML = "text/html";
  public final static String CONTENT_TYPE_TEXT_STAR = "text/";
  public final static String CONTENT_TYPE_TEXT_XML = "text/xml".intern();
  public final static String CONTENT_TYPE_APPLICATION_XML = "application/xml".intern();
  public final static String CONTENT_TYPE_ORACLE_MOBILE_XML = "text/vnd.oracle.mobilexml".intern();
  public final static String CONTENT_TYPE_ORACLE_XHTML_XFORMS = "application/vnd.oracle.xhtml+xforms".intern();
  public final static String CONTENT_TYPE_WAP_XHTML_XML = "application/vnd.wap.xhtml+xml".intern();
  public final static String CONTENT_TYPE_APPLICATION_XHTML_XML = "application/xhtml+xml".intern();
  public final static String CONTENT_TYPE_ORACLE_XAD           = "application/vnd.oracle.xad".intern();

  public final static String XHTML_NAMESPACE_URI = "http://www.w3.org/1999/xhtml".intern();
  public final static String XFORMS_NAMESPACE_URI = "http://www.w3.org/2002/xforms/cr".intern();
  public final static String XAD_NAMESPACE_URI = "http://xmlns.oracle.com/2002/xad".intern();

  public final static String PROFILE_XHTML_MP =
    "http://www.wapforum.org/xhtml".intern();
  public final static String PROFILE_XHTML_XFORM_PREFIX =
    "http://xmlns.oracle.com/ias/dtds/xhtml+xforms".intern();

  public final static String XHTML_MP_DOCTYPE_PUBLIC_ID_PREFIX =
    "-//WAPFORUM//DTD XHTML Mobile".intern();
  public final static String XHTML_MP_DOCTYPE_SYSTEM_ID =
    "http://www.wapforum.org/DTD/xhtml-mobile10.dtd".intern();

  /**
   * Same value as CONTENT_TYPE_ORACLE_XHTML_XFORMS. It is searched for anywhere in the Accept
   * header, so a list that names it after other types still matches.
   */
  public final static String XCLIENT_ACCEPT_HEADER = 
    "application/vnd.oracle.xhtml+xforms".intern();

  public final static String DEFAULT_SIMPLE_RESULT_VERSION = "1.0.0".intern();
  public final static String DEFAULT_XHTML_XFORMS_VERSION = "0.9.0".intern();
  public final static String DEFAULT_XHTML_MP_VERSION = "1.0".intern();

  /**
   * Content must be non-null, or IllegalArgumentException is thrown, and a null contentType skips
   * all detection and stores the text as a device result. accept, validate and
   * expectXFormsInstanceDataOnly only matter in the branches that parse, and errWriter is handed
   * to Util.parseResult.
   */
  public final static void setContent(ProcessingContext context,
                                            String content,
																						String contentType,
																						int contentLength,
																						String accept,
																						boolean validate,
																						boolean expectXFormsInstanceDataOnly,
																						PrintWriter errWriter
																						)
																						throws Exception {
		if (content == null) {
			throw new IllegalArgumentException("content == null");
		}
		if (contentType != null) {
			// Prefix tests run on a lowercase copy, so "Text/XML; charset=UTF-8" still matches the
			// lowercase constants, while the detect methods and setters receive the type as given.
			String contentTypeLower = contentType.toLowerCase();
			// Order matters: text/xml and text/vnd.oracle.mobilexml also start with "text/", so
			// the generic text/ branch must stay after them. Parameters after the type, such as a
			// charset, do not stop a prefix match.
			if (contentTypeLower.startsWith(CONTENT_TYPE_TEXT_XML) ||
					contentTypeLower.startsWith(CONTENT_TYPE_APPLICATION_XML)
					) {
				detectGenericXML(context,
						content,
						contentType,
						contentLength,
						accept,
						validate,
						expectXFormsInstanceDataOnly,
						errWriter);
			} else if (contentTypeLower.startsWith(CONTENT_TYPE_ORACLE_MOBILE_XML)) {
        // Mobile XML is stored as a SimpleResult whatever its root element is; there is no root
        // check here, unlike in detectGenericXML.
        XMLElement result = null;
        try {
          result = Util.parseResult(content,
                                    validate,
                                    expectXFormsInstanceDataOnly,
                                    errWriter);
        } catch (Exception ex) {
					// The message key takes no arguments, so an empty array is passed, and the
					// parser's exception goes along with it.
					Object [] args = new Object [] 
						{
						};
					throw new PanamaException(ex, "mcs.error.result.parse.invalidxml", args);
        }
        context.setSimpleResult(result);
			} else if (contentTypeLower.startsWith(CONTENT_TYPE_ORACLE_XHTML_XFORMS)) {
        detectOracleXHTML(context,
                          content,
                          contentType,
                          contentLength,
                          accept,
                          validate,
                          expectXFormsInstanceDataOnly,
                          errWriter);
			} else if (contentTypeLower.startsWith(CONTENT_TYPE_WAP_XHTML_XML)) {
				detectWapXHTML(context,
						content,
						contentType,
						contentLength,
						accept,
						validate,
						expectXFormsInstanceDataOnly,
						errWriter);
			} else if (contentTypeLower.startsWith(CONTENT_TYPE_APPLICATION_XHTML_XML)) {
        detectXHTML(context,
                    content,
                    contentType,
                    contentLength,
                    accept,
                    validate,
                    expectXFormsInstanceDataOnly,
                    errWriter);
			} else if (contentTypeLower.startsWith(CONTENT_TYPE_ORACLE_XAD)) {
  			// XAD content becomes an XAD result without the check for an "application" root in the
  			// XAD namespace that detectGenericXML makes.
  			XMLElement result = null;
        try {
          result = Util.parseResult(content,
                                    validate,
                                    expectXFormsInstanceDataOnly,
                                    errWriter);
        } catch (Exception ex) {
					Object [] args = new Object [] 
						{
						};
					throw new PanamaException(ex, "mcs.error.result.parse.invalidxml", args);
        }
        context.setXADResult(result);
			} else if (contentTypeLower.startsWith(CONTENT_TYPE_TEXT_STAR)) {
				detectTextStar(context,
						content,
						contentType,
						contentLength,
						accept,
						validate,
						expectXFormsInstanceDataOnly,
						errWriter);
			} else {
				context.setDeviceResult(content, contentType, contentLength);
			}
		} else {
			context.setDeviceResult(content, contentType, contentLength);
		}
	}

	public final static void setContent(ProcessingContext context,
                                      byte [] content,
                                      String contentType,
                                      int contentLength
                                      ) {
    if (content == null) {
      throw new IllegalArgumentException("content == null");
    }
    // A null type is guessed from the leading bytes, which needs a mark-capable stream such as
    // ByteArrayInputStream. The guess may still be null, and then the bytes end up as a device
    // result with a null type.
    if (contentType == null) {
      contentType = guessContentTypeFromStream(content);
    }
    // The bytes are decoded with the platform default charset. Any exception here, including a
    // parse error, is discarded along with the error text written to pw, and the raw bytes are
    // then kept as a device result.
    if ("application/octet-stream".equals(contentType) == true) {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      try {
        // With an empty accept and both flags false, detectTextStar parses only when
        // Util.isSimpleResult accepts the text; otherwise it stores the decoded string, not the
        // bytes, as the device result.
        detectTextStar(context,
                       new String(content),
                       contentType,
                       contentLength,
                       "",
						           false,
						           false,
                       pw);
      } catch (Exception ex) {
        /* keep the raw bytes as a device result */
        context.setDeviceResult(content, contentType, contentLength < 0 ? content.length : contentLength);
      }
    } else {
      // A negative length means unknown and is replaced by the array length, e.g. -1 for a
      // 512-byte array becomes 512.
      if (contentLength < 0) {
        contentLength = content.length;
      }
      context.setDeviceResult(content, contentType, contentLength);
    }
	}

  /**
   * Returns null when the bytes cannot be classified; a failed read is also turned into null
   * rather than thrown.
   */
  private final static String guessContentTypeFromStream(byte [] content) {
    String rv = null;
    ByteArrayInputStream bais = null;
    bais = new ByteArrayInputStream(content);
    try {
      rv = URLConnection.guessContentTypeFromStream(bais);
    } catch (IOException ex) {
      rv = null;
    }
    return rv;
  }

	/**
	 * Handles text/xml and application/xml, and the parsed root decides the result. With
	 * expectXFormsInstanceDataOnly every root becomes an XHTML result. Otherwise an unqualified
	 * SimpleResult root gives a simple result, an application root in the XAD namespace gives an
	 * XAD result, and anything else keeps the original text as a device result.
	 */
	private final static void detectGenericXML(ProcessingContext context,
																						String content,
																						String contentType,
																						int contentLength,
																						String accept,
																						boolean validate,
																						boolean expectXFormsInstanceDataOnly,
																						PrintWriter errWriter
																						) throws Exception {
		XMLElement result = null;
    try {
      result = Util.parseResult(content,
                                validate,
                                expectXFormsInstanceDataOnly,
                                errWriter);
    } catch (Exception ex) {
			Object [] args = new Object [] 
				{
				};
			throw new PanamaException(ex, "mcs.error.result.parse.invalidxml", args);
    }
		String namespaceURI = result.getNamespaceURI();	
		String name = result.getLocalName();
		if (expectXFormsInstanceDataOnly == true) {
			context.setXHTMLResult(result);
		} else {
			// A null or an empty namespace both count as no namespace, so a SimpleResult root in
			// any namespace falls through to the device result.
			if ("SimpleResult".equals(name) == true && (namespaceURI == null || namespaceURI.length() == 0)) {
				context.setSimpleResult(result);
			} else if ("application".equals(name) && XAD_NAMESPACE_URI.equals(namespaceURI)) {
					context.setXADResult(result);
			} else {
				context.setDeviceResult(content, contentType, contentLength);
			}
		}
	}

  /**
   * Accepts only an html root in the XHTML namespace whose profile, taken from the root or its
   * single head element, starts with the XHTML+XForms prefix; anything else throws. A match
   * becomes an XFXC result when the Accept header contains the Oracle XHTML+XForms type, and an
   * XHTML result otherwise, including when accept is null.
   */
  private final static void detectOracleXHTML(ProcessingContext context,
                                              String content,
                                              String contentType,
                                              int contentLength,
                                              String accept,
                                              boolean validate,
                                              boolean expectXFormsInstanceDataOnly,
                                              PrintWriter errWriter
                                              ) throws Exception {
		XMLElement result = null;
    try {
      result = Util.parseResult(content,
                                validate,
                                expectXFormsInstanceDataOnly,
                                errWriter);
    } catch (Exception ex) {
			Object [] args = new Object [] 
				{
				};
			throw new PanamaException(ex, "mcs.error.result.parse.invalidxml", args);
    }
    String namespaceURI = result.getNamespaceURI();	
    String name = result.getLocalName();
    String profile = getXhtmlProfile(result);
    if ("html".equals(name) &&
        XHTML_NAMESPACE_URI.equals(namespaceURI) &&
        profile != null &&
        profile.startsWith(PROFILE_XHTML_XFORM_PREFIX)) {
      if (accept != null &&
          accept.indexOf(XCLIENT_ACCEPT_HEADER) > -1) {
        context.setXFXCResult(result);
      } else {
        context.setXHTMLResult(result);
      }
    } else {
      throw new Exception(
        "Illegal Content-Type header value: " + "\"" + contentType + "\"");
    }
  }

	/**
	 * Requires an html root in the XHTML namespace. With a DOCTYPE, either an XHTML MP public id
	 * prefix or the exact MP system id is enough, and it throws only when both fail. Without a
	 * DOCTYPE the document is accepted as MP as it stands.
	 */
	private final static void detectWapXHTML(ProcessingContext context,
																					String content,
																					String contentType,
																					int contentLength,
																					String accept,
																					boolean validate,
																					boolean expectXFormsInstanceDataOnly,
																					PrintWriter errWriter
																					) throws Exception {
		XMLElement result = null;
    try {
      result = Util.parseResult(content,
                                validate,
                                expectXFormsInstanceDataOnly,
                                errWriter);
    } catch (Exception ex) {
			Object [] args = new Object [] 
				{
				};
			throw new PanamaException(ex, "mcs.error.result.parse.invalidxml", args);
    }
		String namespaceURI = result.getNamespaceURI();	
		String name = result.getLocalName();
		if ("html".equals(name) && XHTML_NAMESPACE_URI.equals(namespaceURI)) {
			Document doc = result.getOwnerDocument();
			DTD doctype = (DTD) doc.getDoctype();
			if (doctype != null) {
				String publicId = doctype.getPublicId();
				String systemId = doctype.getSystemId();
				// For example, a null public id together with the MP system id passes because the
				// second test is false, while a null public id with any other system id throws.
				if ((publicId == null || publicId.startsWith(XHTML_MP_DOCTYPE_PUBLIC_ID_PREFIX) == false) && 
						XHTML_MP_DOCTYPE_SYSTEM_ID.equals(systemId) == false
						) {
					throw new Exception("Illegal Content-Type header value: " + "\"" + contentType + "\"");
				}
				context.setMPResult(result);
			} else {
				context.setMPResult(result);
			}
		} else {
			throw new Exception("Illegal Content-Type header value: " + "\"" + contentType + "\"");
		}
	}

	/**
	 * The profile parameter of the Content-Type, not the document, picks the branch here. For
	 * XHTML+XForms the parameter must equal the prefix exactly and the profile attribute must
	 * start with it; the WAP profile leads to an MP result; a missing or other profile keeps the
	 * text as a device result. A root other than html in the XHTML namespace throws.
	 */
	private final static void detectXHTML(ProcessingContext context,
																				String content,
																				String contentType,
																				int contentLength,
																				String accept,
																				boolean validate,
																				boolean expectXFormsInstanceDataOnly,
																				PrintWriter errWriter
																				) throws Exception {
		XMLElement result = null;
    try {
      result = Util.parseResult(content,
                                validate,
                                expectXFormsInstanceDataOnly,
                                errWriter);
    } catch (Exception ex) {
			Object [] args = new Object [] 
				{
				};
			throw new PanamaException(ex, "mcs.error.result.parse.invalidxml", args);
    }
		String namespaceURI = result.getNamespaceURI();	
		String name = result.getLocalName();
		if (HTML_TAG.equals(name) && XHTML_NAMESPACE_URI.equals(namespaceURI)) {
			String profileHeader = parseProfile(contentType);
			// This uses equals, not startsWith, so a header profile that merely begins with the
			// prefix reaches neither profile branch and becomes a device result.
			if (PROFILE_XHTML_XFORM_PREFIX.equals(profileHeader)) {
				String profileAttr = getXhtmlProfile(result);
				if (profileAttr != null && profileAttr.startsWith(PROFILE_XHTML_XFORM_PREFIX)) {
          if (accept != null &&
              accept.indexOf(XCLIENT_ACCEPT_HEADER) > -1) {
            context.setXFXCResult(result);
          } else {
            context.setXHTMLResult(result);
          }
				} else {
					throw new Exception("MisMatch in content-type (" + contentType + ") and Profile Attribute (" + profileAttr + ") values:");
				}
			} else if (PROFILE_XHTML_MP.equals(profileHeader)) {
				// Unlike detectWapXHTML, only the public id is checked here, and a missing DOCTYPE
				// is accepted.
				Document doc = result.getOwnerDocument();
				DTD doctype = (DTD) doc.getDoctype();
				if (doctype != null) {
					String publicId = doctype.getPublicId();
					if (publicId == null || publicId.startsWith(XHTML_MP_DOCTYPE_PUBLIC_ID_PREFIX) == false) {
						throw new Exception("MisMatch in content-type (" + contentType + ") and DocType (" + publicId + ") values:");
					}
				}
				context.setMPResult(result);
			} else {
				context.setDeviceResult(content, contentType, contentLength);
			}
		} else {
			throw new Exception("Invalid root element");
		}
	}

	/**
	 * Parse errors are swallowed rather than rethrown: unparsable text, and any root other than an
	 * unqualified SimpleResult, is kept as a device result.
	 */
	private final static void detectTextPlain(ProcessingContext context,
																					String content,
																					String contentType,
																					int contentLength,
																					String accept,
																					boolean validate,
																					boolean expectXFormsInstanceDataOnly,
																					PrintWriter errWriter
																					) throws Exception {
		XMLElement result = null;
    try {
      result = Util.parseResult(content,
                                validate,
                                expectXFormsInstanceDataOnly,
                                errWriter);
    } catch (Exception ex) {
			result = null;
    }
    if (result != null) {
      String namespaceURI = result.getNamespaceURI();	
      String name = result.getLocalName();
      if ("SimpleResult".equals(name) == true && (namespaceURI == null || namespaceURI.length() == 0)) {
        context.setSimpleResult(result);
      } else {
        context.setDeviceResult(content, contentType, contentLength);
      }
    } else {
      context.setDeviceResult(content, contentType, contentLength);
    }
	}

	/**
	 * Parses only when instance data is expected or Util.isSimpleResult accepts the text, so
	 * ordinary text/plain or text/html is stored as a device result unparsed. Once parsing starts,
	 * a failure throws PanamaException. An unqualified SimpleResult root gives a simple result;
	 * other roots give an XHTML result when instance data is expected and a device result
	 * otherwise.
	 */
	private final static void detectTextStar(ProcessingContext context,
																				String content,
																				String contentType,
																				int contentLength,
																				String accept,
																				boolean validate,
																				boolean expectXFormsInstanceDataOnly,
																				PrintWriter errWriter
																				) throws Exception {
		XMLElement result = null;
      if (expectXFormsInstanceDataOnly == true || Util.isSimpleResult(content) == true) {
        try {
          result = Util.parseResult(content,
                                    validate,
                                    expectXFormsInstanceDataOnly,
                                    errWriter);
        } catch (Exception ex) {
          result = null;
					Object [] args = new Object [] 
						{
						};
					throw new PanamaException(ex, "mcs.error.result.parse.invalidxml", args);
        }
        String namespaceURI = result.getNamespaceURI();	
        String name = result.getLocalName();
        if (SIMPLERESULT_TAG.equals(name) == true && (namespaceURI == null || namespaceURI.length() == 0)) {
          context.setSimpleResult(result);
        } else {
          if (expectXFormsInstanceDataOnly == true) {
            context.setXHTMLResult(result);
          } else {
            context.setDeviceResult(content, contentType, contentLength);
          }
        }
      } else {
        context.setDeviceResult(content, contentType, contentLength);
      }
	}

  /**
   * Reads the profile attribute of the given element. If that is null or empty, it falls back to
   * the profile of the head element in the XHTML namespace, searched among all descendants, but
   * only when exactly one head is found; with none or several, the root's own value is returned.
   */
  public final static String getXhtmlProfile(XMLElement xhtml) {
    String profile = xhtml.getAttribute(XHTML_PROFILE_ATTR_NAME);
    if (profile == null || profile.length() == 0) {
      // check the HEAD element
      NodeList nl = xhtml.getElementsByTagNameNS(XFormsConstants.XHTML_NAMESPACE_URI, "head");
      if (nl != null && nl.getLength() == 1) {
        Element head = (Element) nl.item(0);
        if (head != null) {
          profile = head.getAttribute("profile");
        }
      }
    }
    return profile;
  }

  /**
   * Returns the path segment between the last two slashes of the profile attribute; e.g.
   * "a/b/0.9.0/x" gives index1 9, index2 3 and version "0.9.0". Both slashes must lie past
   * position 0, otherwise it throws, as it does for a missing or empty attribute. Adjacent slashes
   * yield an empty version rather than an exception.
   */
  public final static String getXFormsVersion(Element elt)
    throws Exception {
    String version = null;
    String profileAttrStr = elt.getAttribute("profile");
    if (profileAttrStr != null && profileAttrStr.length() > 0) {
      int index1 = profileAttrStr.lastIndexOf("/");
      if (index1 > 0) {
        int index2 = profileAttrStr.lastIndexOf("/", index1-1); 
        if (index2 > 0) {
          version = profileAttrStr.substring(index2+1, index1);
        }
      }
      if (version == null) {
        throw new Exception("Invalid \"profile\" attribute value");
      }
    } else {
      throw new Exception("Missing \"profile\" attribute");
    }
    return version;
  }

  /**
   * Extracts the profile parameter from a Content-Type value, e.g. 'application/xhtml+xml;
   * profile="x"; charset=y' gives x. It uses the first occurrence of "profile=", cuts at the next
   * ';', trims, and strips one pair of surrounding double quotes. It returns null for a null type
   * or when "profile=" is absent.
   */
  public final static String parseProfile(String contentType) {
    if (contentType == null) {
      return null;
    }
    int start = contentType.indexOf(HTTP_PROFILE_PARAM_NAME + "=");

    if (start < 0) {
      return null;
    }

    // 8 is the length of "profile=", so the substring starts right after the equals sign.
    String profile = contentType.substring(start+8);
    int end = profile.indexOf(';');

    if (end >= 0) {
      profile = profile.substring(0, end);
    }
    profile = profile.trim();
    // The length test leaves a bare pair of quotes untouched, so an empty quoted value comes back
    // as two quote characters.
    if (profile.length() > 2 &&
        profile.startsWith("\"") &&
        profile.endsWith("\"")) {
      profile = profile.substring(1, profile.length()-1);
    }
    return profile.trim();
  }
}
