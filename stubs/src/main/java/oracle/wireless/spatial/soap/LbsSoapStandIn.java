// Stand-in for the location-based services server (SOAP services urn:LbsSoapServiceGeocoder and
// urn:LbsSoapServiceMapper) that LbsSoapClientGeocoder and LbsSoapClientMapper call: Apache SOAP's
// RPCRouterServlet in embedded Jetty, geocoding from a small address table and drawing blank maps.
package oracle.wireless.spatial.soap;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.wireless.imagex.ImageFormats;
import oracle.wireless.model.Location;
import oracle.wireless.model.Point;

import org.apache.soap.Constants;
import org.apache.soap.SOAPException;
import org.apache.soap.server.BaseConfigManager;
import org.apache.soap.server.DeploymentDescriptor;
import org.apache.soap.server.ServiceManager;
import org.apache.soap.server.TypeMapping;
import org.apache.soap.server.http.RPCRouterServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Starts the stand-in LBS server on 127.0.0.1. The SOAP router is at
 * <code>http://127.0.0.1:PORT/soap/servlet/rpcrouter</code>; map images at
 * <code>http://127.0.0.1:PORT/map?format=png&amp;width=W&amp;height=H</code>.
 * <p>
 * Address table: one address a line, fields separated by '|':
 * <code>name|street|city|state|postalCode|country|longitude|latitude|telephone</code>; blank lines
 * and lines starting with '#' are skipped.
 */
public class LbsSoapStandIn {
	public static final String ROUTER_PATH = "/soap/servlet/rpcrouter";

	/** An address of the table. */
	static class Entry {
		final Location location;
		final String telephone;

		Entry(Location location, String telephone) {
			this.location = location;
			this.telephone = telephone;
		}
	}

	static Vector s_addresses = new Vector();
	static String s_baseURL;

	/**
	 * Usage: LbsSoapStandIn addressTable [port] (port 0 or none: a free port). Prints the router URL.
	 */
	public static void main(String[] args) throws Exception {
		Server server = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("LBS SOAP router: " + s_baseURL + ROUTER_PATH);
		server.join();
	}

	/**
	 * Loads the address table and starts the server on the loopback port given (0: a free one).
	 */
	public static Server start(String addressTable, int port) throws Exception {
		s_addresses = readAddresses(addressTable);
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);   // the router asks for a session
		context.setContextPath("/");
		context.setAttribute("serviceManager", new StandInServiceManager(context.getServletContext()));
		context.addServlet(new ServletHolder(new RPCRouterServlet()), ROUTER_PATH);
		context.addServlet(new ServletHolder(new MapImageServlet()), "/map");
		server.setHandler(context);
		server.start();
		s_baseURL = "http://127.0.0.1:" + connector.getLocalPort();
		return server;
	}

	static Vector readAddresses(String file) throws IOException {
		Vector entries = new Vector();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\|", -1);
				entries.addElement(new Entry(new Location(f[0], f[1], f[2], f[3], f[4], f[5],
						new Point(Double.parseDouble(f[6]), Double.parseDouble(f[7]))), f[8]));
			}
		} finally {
			reader.close();
		}
		return entries;
	}

	/**
	 * @return a blank (white) image of that size, encoded in the format
	 */
	static byte[] blankImage(ImageFormats format, int width, int height) {
		if (format == null || width <= 0 || height <= 0) {
			throw new IllegalArgumentException("bad map request: format " + format + ", " + width + "x" + height);
		}
		BufferedImage image = new BufferedImage(width, height,
				format == ImageFormats.WBMP ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (!ImageIO.write(image, format.getName(), out)) {
				throw new IllegalArgumentException("no image writer for " + format);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return out.toByteArray();
	}

	/** Serves the blank map images that the map URLs name. */
	static class MapImageServlet extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			ImageFormats format = ImageFormats.getFormat(req.getParameter("format"));
			byte[] image;
			try {
				image = blankImage(format, Integer.parseInt(req.getParameter("width")), Integer.parseInt(req.getParameter("height")));
			} catch (IllegalArgumentException e) {
				resp.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
				return;
			}
			resp.setContentType(format.getMimeType());
			resp.setContentLength(image.length);
			resp.getOutputStream().write(image);
		}
	}

	/** Apache SOAP's service manager with the two LBS services deployed in memory (no registry file). */
	static class StandInServiceManager extends ServiceManager {
		StandInServiceManager(ServletContext context) throws SOAPException {
			super(context, null);
			configMgr = new BaseConfigManager() {
				public void loadRegistry() {
					dds = new java.util.Hashtable();
				}

				public void saveRegistry() {
				}

				public void setOptions(java.util.Hashtable options) {
				}
			};
			configMgr.setContext(context);
			configMgr.init();
			deploy(descriptor("urn:LbsSoapServiceGeocoder", LbsSoapServiceGeocoder.class));
			deploy(descriptor("urn:LbsSoapServiceMapper", LbsSoapServiceMapper.class));
		}

		private static DeploymentDescriptor descriptor(String urn, Class service) {
			DeploymentDescriptor dd = new DeploymentDescriptor();
			dd.setID(urn);
			dd.setProviderType(DeploymentDescriptor.PROVIDER_JAVA);
			dd.setProviderClass(service.getName());
			dd.setScope(DeploymentDescriptor.SCOPE_APPLICATION);
			Method[] methods = service.getDeclaredMethods();
			Vector names = new Vector();
			for (int i = 0; i < methods.length; i++) {
				if (java.lang.reflect.Modifier.isPublic(methods[i].getModifiers())) {
					names.addElement(methods[i].getName());
				}
			}
			dd.setMethods((String[]) names.toArray(new String[names.size()]));
			String ser = LbsSoapClient.DocumentSerializer.class.getName();
			dd.setMappings(new TypeMapping[] {
				new TypeMapping(Constants.NS_URI_SOAP_ENC, LbsSoapClient.DOCUMENT_QNAME, "org.w3c.dom.Document", ser, ser)});
			return dd;
		}
	}
}
