package oracle.wireless.spatial.soap;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Base64;
import java.util.Vector;

import oracle.wireless.imagex.ImageFormats;
import oracle.wireless.model.Location;
import oracle.wireless.model.Point;
import oracle.wireless.spatial.mapper.Map;
import oracle.wireless.spatial.router.Maneuver;
import oracle.wireless.spatial.router.RoutingResult;

import org.apache.soap.Constants;
import org.apache.soap.Fault;
import org.apache.soap.SOAPException;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.encoding.soapenc.SoapEncUtils;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.transport.http.SOAPHTTPConnection;
import org.apache.soap.util.Bean;
import org.apache.soap.util.xml.DOM2Writer;
import org.apache.soap.util.xml.DOMUtils;
import org.apache.soap.util.xml.Deserializer;
import org.apache.soap.util.xml.NSStack;
import org.apache.soap.util.xml.QName;
import org.apache.soap.util.xml.Serializer;
import org.apache.soap.util.xml.XMLJavaMappingRegistry;
import org.apache.soap.util.xml.XMLParserUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base of the SOAP client proxies of the location-based services. A call goes to the service
 * named by getUrn at the provider URL, as SOAP RPC in SOAP encoding; model objects travel as DOM
 * Documents (see serialize and deserializeDoc), carried by DocumentSerializer.
 * <p>
 * Document format: the document element holds one value: <code>null</code>,
 * <code>string</code>, <code>url</code>, <code>point</code> (lon, lat), <code>location</code>
 * (name, street, city, state, postalCode, country; optional point child), <code>map</code>
 * (format, width, height; base64 image as text), <code>maneuver</code> (narrative, distance in
 * meters, mapURL; geometry child), <code>route</code> (time in minutes, distance in meters;
 * geometry, maneuvers and overview URL children) or <code>array</code> (class = the Java array
 * class; one child per item).
 */
public abstract class LbsSoapClient {
	/** The XML type of a Document parameter or return value. */
	public static final QName DOCUMENT_QNAME = new QName("urn:LbsSoapDocument", "document");

	protected final String m_providerName;
	protected final String m_providerImpl;
	protected final String m_url;
	protected final String m_userName;
	protected final String m_userPassword;
	protected final String m_parameters;
	protected final String m_isoLocales;
	protected final String m_corporateURL;
	protected final String m_serviceVersion;
	protected final String m_corporateLogoURL;

	private static SOAPMappingRegistry s_registry;

	/**
	 * @param url the SOAP router URL of the LBS server
	 * @param userName user for HTTP basic authentication, or null for none
	 */
	public LbsSoapClient(String providerName, String providerImpl, String url, String userName, String userPassword, String parameters, String isoLocales, String corporateURL, String serviceVersion, String corporateLogoURL) {
		m_providerName = providerName;
		m_providerImpl = providerImpl;
		m_url = url;
		m_userName = userName;
		m_userPassword = userPassword;
		m_parameters = parameters;
		m_isoLocales = isoLocales;
		m_corporateURL = corporateURL;
		m_serviceVersion = serviceVersion;
		m_corporateLogoURL = corporateLogoURL;
	}

	/**
	 * @return the URN of the remote service
	 */
	protected abstract String getUrn();

	/**
	 * Calls the remote method with the parameters given by name, declared type and value, all in
	 * matching order.
	 *
	 * @return the value the service returned
	 * @throws RuntimeException if the call fails or the service answers with a fault
	 */
	protected Object makeCall(String method, String[] names, Class[] types, Object[] values) {
		Call call = new Call();
		call.setSOAPMappingRegistry(getMappingRegistry());
		call.setTargetObjectURI(getUrn());
		call.setMethodName(method);
		call.setEncodingStyleURI(Constants.NS_URI_SOAP_ENC);
		Vector params = new Vector();
		for (int i = 0; i < names.length; i++) {
			params.addElement(new Parameter(names[i], types[i], values[i], null));
		}
		call.setParams(params);
		if (m_userName != null) {
			SOAPHTTPConnection connection = new SOAPHTTPConnection();
			connection.setUserName(m_userName);
			connection.setPassword(m_userPassword);
			call.setSOAPTransport(connection);
		}
		Response response;
		try {
			response = call.invoke(new URL(m_url), "");
		} catch (MalformedURLException e) {
			throw new RuntimeException("bad LBS server URL " + m_url, e);
		} catch (SOAPException e) {
			throw new RuntimeException(getUrn() + "." + method + " failed: " + e.getMessage(), e);
		}
		if (response.generatedFault()) {
			Fault fault = response.getFault();
			throw new RuntimeException(getUrn() + "." + method + " fault " + fault.getFaultCode() + ": " + fault.getFaultString());
		}
		Parameter ret = response.getReturnValue();
		return ret == null ? null : ret.getValue();
	}

	/**
	 * @return the default SOAP mappings plus DocumentSerializer for org.w3c.dom.Document
	 */
	static synchronized SOAPMappingRegistry getMappingRegistry() {
		if (s_registry == null) {
			SOAPMappingRegistry registry = new SOAPMappingRegistry();
			DocumentSerializer ser = new DocumentSerializer();
			registry.mapTypes(Constants.NS_URI_SOAP_ENC, DOCUMENT_QNAME, Document.class, ser, ser);
			s_registry = registry;
		}
		return s_registry;
	}

	/**
	 * @param value a model object, String, URL, or an array of them (of any depth), or null
	 * @param type the declared (element) type, recorded for a null value
	 */
	protected static Document serialize(Object value, Class type) {
		Document doc = newDocument();
		doc.appendChild(toElement(doc, value, type));
		return doc;
	}

	/** Serializes a route or a maneuver. */
	protected static Document serialize(Object value) {
		return serialize(value, value == null ? Object.class : value.getClass());
	}

	protected static Document serializePhone(String tel) {
		return serialize(tel, String.class);
	}

	protected static Document serializePhone(String[] tel) {
		return serialize(tel, String.class);
	}

	protected static String simpleSerializeImageFormat(ImageFormats format) {
		return format == null ? null : format.getName();
	}

	/**
	 * @return the value a Document made by serialize holds; null for a null Document
	 */
	protected static Object deserializeDoc(Document doc) {
		return doc == null ? null : fromElement(doc.getDocumentElement());
	}

	private static Document newDocument() {
		return XMLParserUtils.getXMLDocBuilder().newDocument();
	}

	private static Element toElement(Document doc, Object value, Class type) {
		Element e;
		if (value == null) {
			e = doc.createElement("null");
			e.setAttribute("class", type.getName());
		} else if (value.getClass().isArray()) {
			e = doc.createElement("array");
			e.setAttribute("class", value.getClass().getName());
			Class component = value.getClass().getComponentType();
			for (int i = 0, n = Array.getLength(value); i < n; i++) {
				e.appendChild(toElement(doc, Array.get(value, i), component));
			}
		} else if (value instanceof String) {
			e = doc.createElement("string");
			e.appendChild(doc.createTextNode((String) value));
		} else if (value instanceof URL) {
			e = doc.createElement("url");
			e.appendChild(doc.createTextNode(value.toString()));
		} else if (value instanceof Point) {
			Point p = (Point) value;
			e = doc.createElement("point");
			e.setAttribute("lon", Double.toString(p.getLongitude()));
			e.setAttribute("lat", Double.toString(p.getLatitude()));
		} else if (value instanceof Location) {
			Location l = (Location) value;
			e = doc.createElement("location");
			setIfNotNull(e, "name", l.getName());
			setIfNotNull(e, "street", l.getStreet());
			setIfNotNull(e, "city", l.getCity());
			setIfNotNull(e, "state", l.getState());
			setIfNotNull(e, "postalCode", l.getPostalCode());
			setIfNotNull(e, "country", l.getCountry());
			if (l.getPoint() != null) {
				e.appendChild(toElement(doc, l.getPoint(), Point.class));
			}
		} else if (value instanceof Map) {
			Map m = (Map) value;
			e = doc.createElement("map");
			setIfNotNull(e, "format", simpleSerializeImageFormat(m.getFormat()));
			e.setAttribute("width", Integer.toString(m.getWidth()));
			e.setAttribute("height", Integer.toString(m.getHeight()));
			if (m.getImage() != null) {
				e.appendChild(doc.createTextNode(Base64.getEncoder().encodeToString(m.getImage())));
			}
		} else if (value instanceof Maneuver) {
			Maneuver m = (Maneuver) value;
			e = doc.createElement("maneuver");
			setIfNotNull(e, "narrative", m.getNarrative());
			e.setAttribute("distance", Double.toString(m.getDistanceInMeters()));
			if (m.getManeuverMapURL() != null) {
				e.setAttribute("mapURL", m.getManeuverMapURL().toString());
			}
			e.appendChild(toElement(doc, m.getManeuverGeometry(), Point[].class));
		} else if (value instanceof RoutingResult) {
			RoutingResult r = (RoutingResult) value;
			e = doc.createElement("route");
			e.setAttribute("time", Double.toString(r.getTimeInMinutes()));
			e.setAttribute("distance", Double.toString(r.getDistanceInMeters()));
			e.appendChild(toElement(doc, r.getOverviewGeometry(), Point[].class));
			e.appendChild(toElement(doc, r.getManeuvers(), Maneuver[].class));
			e.appendChild(toElement(doc, r.getOverviewMapURL(), URL[].class));
		} else {
			throw new IllegalArgumentException("cannot serialize " + value.getClass().getName());
		}
		return e;
	}

	private static void setIfNotNull(Element e, String name, String value) {
		if (value != null) {
			e.setAttribute(name, value);
		}
	}

	private static String attribute(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private static double number(Element e, String name) {
		return Double.parseDouble(e.getAttribute(name));
	}

	private static Object fromElement(Element e) {
		String tag = e.getTagName();
		try {
			if (tag.equals("null")) {
				return null;
			} else if (tag.equals("array")) {
				Class component = Class.forName(e.getAttribute("class"), false, LbsSoapClient.class.getClassLoader()).getComponentType();
				Vector items = new Vector();
				for (Element c = DOMUtils.getFirstChildElement(e); c != null; c = DOMUtils.getNextSiblingElement(c)) {
					items.addElement(fromElement(c));
				}
				Object array = Array.newInstance(component, items.size());
				for (int i = 0; i < items.size(); i++) {
					Array.set(array, i, items.elementAt(i));
				}
				return array;
			} else if (tag.equals("string")) {
				return DOMUtils.getChildCharacterData(e);
			} else if (tag.equals("url")) {
				return new URL(DOMUtils.getChildCharacterData(e));
			} else if (tag.equals("point")) {
				return new Point(number(e, "lon"), number(e, "lat"));
			} else if (tag.equals("location")) {
				Element point = DOMUtils.getFirstChildElement(e);
				return new Location(attribute(e, "name"), attribute(e, "street"), attribute(e, "city"), attribute(e, "state"),
						attribute(e, "postalCode"), attribute(e, "country"), point == null ? null : (Point) fromElement(point));
			} else if (tag.equals("map")) {
				String image = DOMUtils.getChildCharacterData(e);
				return new Map(image == null || image.length() == 0 ? null : Base64.getMimeDecoder().decode(image), ImageFormats.getFormat(e.getAttribute("format")),
						Integer.parseInt(e.getAttribute("width")), Integer.parseInt(e.getAttribute("height")));
			} else if (tag.equals("maneuver")) {
				String url = attribute(e, "mapURL");
				return new Maneuver(attribute(e, "narrative"), number(e, "distance"), RoutingResult.METERS, null,
						url == null ? null : new URL(url), (Point[]) fromElement(DOMUtils.getFirstChildElement(e)));
			} else if (tag.equals("route")) {
				Element geometry = DOMUtils.getFirstChildElement(e);
				Element maneuvers = DOMUtils.getNextSiblingElement(geometry);
				Element urls = DOMUtils.getNextSiblingElement(maneuvers);
				return new RoutingResult(number(e, "time"), RoutingResult.MINUTE, number(e, "distance"), RoutingResult.METERS,
						(Point[]) fromElement(geometry), (Maneuver[]) fromElement(maneuvers), null, (URL[]) fromElement(urls));
			}
		} catch (ClassNotFoundException ex) {
			throw new IllegalArgumentException("unknown array class " + e.getAttribute("class"));
		} catch (MalformedURLException ex) {
			throw new IllegalArgumentException("bad URL in <" + tag + ">: " + ex.getMessage());
		}
		throw new IllegalArgumentException("cannot deserialize <" + tag + ">");
	}

	/**
	 * Carries a Document as a SOAP-encoded parameter or return value: the parameter element holds
	 * the document element.
	 */
	public static class DocumentSerializer implements Serializer, Deserializer {
		public void marshall(String inScopeEncStyle, Class javaType, Object src, Object context, Writer sink, NSStack nsStack,
				XMLJavaMappingRegistry xjmr, SOAPContext ctx) throws IllegalArgumentException, IOException {
			nsStack.pushScope();
			if (src == null) {
				SoapEncUtils.generateNullStructure(inScopeEncStyle, javaType, context, sink, nsStack, xjmr);
			} else {
				SoapEncUtils.generateStructureHeader(inScopeEncStyle, javaType, context, sink, nsStack, xjmr);
				DOM2Writer.serializeAsXML(((Document) src).getDocumentElement(), sink);
				sink.write("</" + context + '>');
			}
			nsStack.popScope();
		}

		public Bean unmarshall(String inScopeEncStyle, QName elementType, Node src, XMLJavaMappingRegistry xjmr, SOAPContext ctx)
				throws IllegalArgumentException {
			Element root = (Element) src;
			if (SoapEncUtils.isNull(root)) {
				return new Bean(Document.class, null);
			}
			Element value = DOMUtils.getFirstChildElement(root);
			Document doc = newDocument();
			if (value != null) {
				doc.appendChild(doc.importNode(value, true));
			}
			return new Bean(Document.class, doc);
		}
	}
}
