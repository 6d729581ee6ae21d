package oracle.panama.messaging.push;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.panama.messaging.push.server.PushServer;
import oracle.soap.transport.http.OracleSOAPHTTPConnection;

import org.apache.soap.Fault;
import org.apache.soap.SOAPException;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.apache.soap.transport.http.SOAPHTTPConnection;

public abstract class PushClientBase
{
	protected String messagingGatewayURL;
	protected URL url;
	protected String username;
	protected String password;

	protected PushServer pushServer = null;

	private String proxyHost;
	private int proxyPort;
	private String proxyUsername;
	private String proxyPassword;

	protected StatusListener statusListener = null;
	protected int localHttpServerPort = 0;
	private String statusCallbackURL = null;

	private boolean registeredToServer = false;

	protected static final String FIELD_DELIMITER = "^";
	protected static final String ADDRESS_DELIMITER = "`";

	// One set of connections per client, so that clients with different proxy settings do not
	// reconfigure each other's transport.
	SOAPHTTPConnection httpConnection = null;
	SOAPHTTPConnection httpsConnection = null;
	OracleSOAPHTTPConnection oracleHttpsConnection = null;

	{
		httpConnection = new SOAPHTTPConnection();
		httpConnection.setMaintainSession(true);

		httpsConnection = new SOAPHTTPConnection();
		httpsConnection.setMaintainSession(true);

		oracleHttpsConnection = new OracleSOAPHTTPConnection();
		oracleHttpsConnection.setMaintainSession(true);
	}

	/**
	 * Constructs an instance of this class, using the arguments as configuration.
	 * It allows the application to use the same push client interface to gain the
	 * access of the GatewayServer through SOAP or the PushServer in local mode.
	 * To use in SOAP mode, set messagingGatewayURL to the URL of the gateway server.
	 * To use in local mode, set set messagingGatewayURL to null.
	 * @param messagingGatewayURL
	 * The URL of the remote gateway server. For HTTP ( non-SSL ), the format of
	 * the URL is:
	 * http://remoteWebServerHostName:port/omd/services/PushRouter-[brandName]
	 * For HTTP ( SSL ), the format of the URL is:
	 * https://remoteWebServerHostName:port/omd/services/PushRouter-[brandName]
	 * If messagingGatewayURL is set to null, local mode will be used.
	 * @param username
	 * The user name required to access the Oracle mobile services.
	 * @param password
	 * The password required to access Oracle mobile services.
	 */
	public PushClientBase( String messagingGatewayURL, String username, String password )
	{
		this.messagingGatewayURL = messagingGatewayURL;
		if( messagingGatewayURL == null )
		{
			pushServer = new PushServer();
		}

		this.username = username;
		this.password = password;
		proxyHost = null;
		proxyPort = 0;
	}

	/**
	 * Sets the host name and port number of the proxy host machine. Use
	 * setProxy(null, 0) to disable the proxy setting.
	 * It is only applicable to HTTP mode. For local mode, it is no-op.
	 * @param host
	 * The host name or IP address of the proxy host machine
	 * @param port
	 * The port number that the proxy host is listening to
	 */
	public void setProxy( String host, int port )
	{
		setProxy( host, port, null, null );
	}

	/**
	 * Sets the host name and port number of the proxy host machine, along
	 * with the username and password in case the proxy host requires
	 * authentication for the requests.
	 * Use setProxy(null, 0, null, null) to disable the proxy setting.
	 * It is only applicable to HTTP mode. For local mode, it is no-op.
	 * @param host
	 * The host name or IP address of the proxy host machine
	 * @param port
	 * The port number that the proxy host is listening to
	 * @param username
	 * The username accepted by the proxy host
	 * @param password
	 * The password accepted by the proxy host
	 */
	public void setProxy( String host, int port, String username, String password )
	{
		proxyHost = host;
		proxyPort = port;
		proxyUsername = username;
		proxyPassword = password;
	}

	/**
	 * Retrieves an array of Strings listing all transports supported by the installed
	 * messaging drivers.
	 * @return
	 * An array of Strings containing the possible transports by which a messaging
	 * client can use to receive push messages
	 * @throws PushException
	 */
	public String[] getSupportedTransports() throws PushException
	{
		if( isMessagingGatewaySet() )
		{
			return soapGetSupportedTransports();
		}
		else
		{
			return pushServer.getSupportedTransports();
		}
	}

	/*
	 * SOAP version of getSupportedTransports ( ).
	 */
	private String[] soapGetSupportedTransports() throws PushException
	{
		Call call = createCall();
		call.setMethodName("getSupportedTransports");
		call.setParams(new Vector());

		Response resp;
		try
		{
			resp = call.invoke( url, "" );
		}
		catch (SOAPException e)
		{
			throw new PushException( " SOAP: Caught SOAPException (" + e.getFaultCode() + "): " + e.toString());
		}

		String[] transports = null;
		if ( !resp.generatedFault() )
		{
			Parameter ret = resp.getReturnValue();
			Object value = ret.getValue();
			transports = (String[])value;
		}
		else
		{
			Fault fault = resp.getFault();
			throw new PushException( "SOAP: Generated fault:   Fault Code   = " + fault.getFaultCode() + "  Fault String = " + fault.toString() );
		}
		return transports;
	}

	/**
	 * Retrieves the version of the client SDK.
	 * @return The version of this client SDK
	 */
	public String getVersion()
	{
		return "10.1.2.0";
	}

	/**
	 * Retrieves the version of the Oracle Mobile services.
	 * @return The version of the Oracle Mobile services used in this connection.
	 * @throws PushException
	 */
	public String getServerVersion() throws PushException
	{
		if( isMessagingGatewaySet() )
		{
			return soapGetServerVersion();
		}
		else
		{
			return pushServer.getVersion();
		}
	}

	/*
	 * SOAP version of getVersion ( ).
	 */
	private String soapGetServerVersion() throws PushException
	{
		Call call = createCall();
		call.setMethodName("getVersion");
		call.setParams(new Vector());

		Response resp;
		try
		{
			resp = call.invoke( url, "" );
		}
		catch (SOAPException e)
		{
			throw new PushException( " SOAP: Caught SOAPException (" + e.getFaultCode() + "): " + e.toString());
		}

		String version = null;
		if ( !resp.generatedFault() )
		{
			Parameter ret = resp.getReturnValue();
			Object value = ret.getValue();
			version = (String)value;
		}
		else
		{
			Fault fault = resp.getFault();
			throw new PushException( "SOAP: Generated fault:   Fault Code   = " + fault.getFaultCode() + "  Fault String = " + fault.toString() );
		}
		return version;
	}

	/*
	 * Creates and configures a Call object for SOAP invocation. Including the target server
	 * address, the HTTP transport, etc.
	 */
	protected final Call createCall() throws PushException
	{
		String temp = messagingGatewayURL.toLowerCase();
		boolean sslConnection = false;
		if ( temp.startsWith( "https://" ) )
		{
			sslConnection = true;
		}
		boolean oracleSSL = true;
		Call call = new Call();
		call.setTargetObjectURI( "urn:OracleMobile-PushServer" );

		call.setEncodingStyleURI( "http://schemas.xmlsoap.org/soap/encoding/" );
		if ( sslConnection == false )
		{
			//regular SOAP over http
			if (proxyHost != null)
			{
				httpConnection.setProxyHost( proxyHost );
				httpConnection.setProxyPort( proxyPort );
				if( proxyUsername != null )
				{
					httpConnection.setProxyUserName( proxyUsername );
					httpConnection.setProxyPassword( proxyPassword );
				}
				else
				{
					httpConnection.setProxyUserName( null );
					httpConnection.setProxyPassword( null );
				}
			}
			else
			{
				httpConnection.setProxyHost( null );
				httpConnection.setProxyUserName( null );
				httpConnection.setProxyPassword( null );
			}
			call.setSOAPTransport( httpConnection );

			try
			{
				url = new URL(messagingGatewayURL);
			}
			catch ( MalformedURLException e )
			{
				throw new PushException( "Malformed URL exception" );
			}
		}
		else
		{
			//https - secure socket SOAP over http
			if( oracleSSL )
			{
				try
				{
					Properties prop = new Properties();
					prop.setProperty( "java.protocol.handler.pkgs", "HTTPClient|sun.net.www.protocol" );
					System.setProperty( "java.protocol.handler.pkgs", "HTTPClient|sun.net.www.protocol" );
					if( proxyHost != null )
					{
						oracleHttpsConnection.setProxyHost( proxyHost );
						oracleHttpsConnection.setProxyPort( proxyPort );
						if( proxyUsername != null )
						{
							oracleHttpsConnection.setProxyUserName( proxyUsername );
							oracleHttpsConnection.setProxyPassword( proxyPassword );
						}
						else
						{
							oracleHttpsConnection.setProxyUserName( null );
							oracleHttpsConnection.setProxyPassword( null );
						}
						prop.setProperty("http.proxyHost", proxyHost);
						prop.setProperty("http.proxyPort", Integer.toString( proxyPort ));
					}
					else
					{
						oracleHttpsConnection.setProxyHost( null );
						oracleHttpsConnection.setProxyUserName( null );
						oracleHttpsConnection.setProxyPassword( null );
					}

					oracleHttpsConnection.setProperties( prop );
					call.setSOAPTransport( oracleHttpsConnection );
					url = new URL(messagingGatewayURL);
				}
				catch ( MalformedURLException e )
				{
					throw new PushException( "Malformed URL exception" );
				}
				catch ( Throwable e )
				{
					oracleSSL = false;
				}
			}

			if( oracleSSL == false )
			{
				if( proxyHost != null )
				{
					httpsConnection.setProxyHost( proxyHost );
					httpsConnection.setProxyPort( proxyPort );
					if( proxyUsername != null )
					{
						httpsConnection.setProxyUserName( proxyUsername );
						httpsConnection.setProxyPassword( proxyPassword );
					}
					else
					{
						httpsConnection.setProxyUserName( null );
						httpsConnection.setProxyPassword( null );
					}
					System.setProperty( "https.proxyHost", proxyHost );
					System.setProperty( "https.proxyPort", Integer.toString( proxyPort ));
				}
				else
				{
					// need to disable the proxy
					httpsConnection.setProxyHost( null );
					httpsConnection.setProxyUserName( null );
					httpsConnection.setProxyPassword( null );
				}
				call.setSOAPTransport( httpsConnection );

				new InitSSL();					// Just creating the instance will initialize the SSL context
				try
				{
					url = new URL(messagingGatewayURL);
				}
				catch ( MalformedURLException e )
				{
					throw new PushException( "Malformed URL exception" );
				}
			}
		}

		return call;
	}

	/**
	 * Indicates whether this client works in the SOAP mode. If this client is not in SOAP mode, it works in local mode.
	 * @return true if a messaging gateway URL is set
	 */
	protected boolean isMessagingGatewaySet()
	{
		if ( messagingGatewayURL == null )
		{
			return false;
		}
		return true;
	}

	/**
	 * Registers a StatusListener implementation with this PushClient. Each
	 * time the message status changes, the listener receives a
	 * notification.
	 * @param listener
	 * The StatusListener to use.
	 * @throws PushException
	 */
	public void setStatusListener( StatusListener listener ) throws PushException
	{
		setStatusListener( listener, null, 0 );
	}

	/**
	 * Registers a StatusListener implementation with this PushClient. Each
	 * time the message status changes, the remote server will notify the
	 * application at the supplied callbackHost and callbackPort specified in this
	 * method.
	 * Use setStatusListener(null, null, 0) to disable the status listener.
	 * @param listener
	 * The StatusListener to use.
	 * @param callbackHost
	 * The callback host name. It should be the host name that the client
	 * application is running at. For a computer with multiple IP addresses, the
	 * specific IP address is needed.
	 * @param port
	 * The local port that the StatusListener listens to.
	 */
	public void setStatusListener( StatusListener listener, String callbackHost, int port ) throws PushException
	{
		statusListener = listener;
		localHttpServerPort = port;
		if ( ( callbackHost != null ) && ( callbackHost.trim().length() > 0 ) )
		{
			statusCallbackURL = "http://" + callbackHost.trim() + ":" + Integer.toString( port );
		}
		else
		{
			statusCallbackURL = null;
		}
		if ( isMessagingGatewaySet() == false )
		{
			pushServer.registerLocalStatusCallback( listener );
		}
	}

	/**
	 * Unregisters a previously registered StatusListener instance from the MessagingGatewayServer
	 * that has a reference to this application.
	 *
	 * @throws PushException
	 */
	public void removeStatusListener() throws PushException
	{
		//in gateway mode, we need to call unregisterStatusCallback to remove the status callback from the gateway machine
		if ( ( isMessagingGatewaySet() == false ) )
		{
			pushServer.unregisterLocalStatusCallback();
		}
		else
		{
			if ( registeredToServer == true )
			{
				soapUnregisterStatusCallback();
				registeredToServer = false;
			}
		}
		statusListener = null;
	}

	/*
	 * Unregisters a StatusCallback with the Messaging Server.
	 */
	private void soapUnregisterStatusCallback() throws PushException
	{
		try
		{
			Call call = createCall();
			call.setMethodName( "unregisterStatusCallback" );
			Vector params = new Vector();
			params.addElement( new Parameter("username", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, username, null) );
			params.addElement( new Parameter("password", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, password, null) );
			call.setParams( params );

			try
			{
				call.invoke( url, "" );
				registeredToServer = true;
			}
			catch (SOAPException e)
			{
				throw new PushException( "Caught SOAPException (" + e.getFaultCode() + "): " + e.toString());
			}
		}
		catch ( PushException pe )
		{
			throw pe;
		}
		catch ( Exception e )
		{
			throw new PushException( "Exception: " + e );
		}
	}

	/*
	 * Starts a daemon callback listener thread, then registers the callback URL. If the
	 * registration fails, the thread is stopped again and the error passed on, so that a
	 * later call tries anew.
	 */
	protected CallbackListener startCallbackListener() throws PushException
	{
		CallbackListener listener = new CallbackListener(this, localHttpServerPort, statusListener);
		listener.setDaemon(true);
		listener.start();
		boolean registered = false;
		try
		{
			soapRegisterCallback();
			registered = true;
		}
		finally
		{
			if (!registered)
				listener.kill();
		}
		return listener;
	}

	/*
	 * Helper method to register a callback URL to the messaging server so that the client
	 * can retrieve the status of the messages it has sent.
	 */
	protected void soapRegisterCallback() throws PushException
	{
		try
		{
			Call call = createCall();
			call.setMethodName( "registerStatusCallback" );
			Vector params = new Vector();
			params.addElement( new Parameter("username", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, username, null) );
			params.addElement( new Parameter("password", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, password, null) );
			params.addElement( new Parameter("callback_url", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, statusCallbackURL, null) );
			call.setParams( params );

			try
			{
				call.invoke( url, "" );
				registeredToServer = true;
			}
			catch (SOAPException e)
			{
				throw new PushException( "Caught SOAPException (" + e.getFaultCode() + "): " + e.toString());
			}
		}
		catch ( PushException pe )
		{
			throw pe;
		}
		catch ( Exception e )
		{
			throw new PushException( "Exception: " + e );
		}
	}

	/*
	 * Encodes CR (\r), LF (\n), %, ^ and ` in input string, and returns the result
	 */
	protected static String encode( String inString )
	{
		if ( inString == null )
		{
			return "%NL"; //return null
		}

		if ( inString.length() == 0 )
		{
			return inString;
		}

		StringBuffer sb = new StringBuffer();
		char fieldDeli = FIELD_DELIMITER.charAt( 0 );
		char addressDeli = ADDRESS_DELIMITER.charAt( 0 );
		for ( int i = 0; i < inString.length(); i++ )
		{
			char ch = inString.charAt( i );
			if ( ch == fieldDeli )
			{
				sb.append( "%5E" );
			}
			else if ( ch == addressDeli )
			{
				sb.append( "%60" );
			}
			else if ( ch == '%' )
			{
				sb.append( "%25" );
			}
			else if ( ch == '\r' )
			{
				sb.append( "%0D" );
			}
			else if ( ch == '\n' )
			{
				sb.append( "%0A" );
			}
			else
			{
				sb.append( ch );
			}
		}
		return sb.toString();
	}

	/*
	 * Decodes CR (\r), LF (\n), %, ^ and ` in input string, and returns the result
	 */
	protected static String decode( String inString )
	{
		if ( ( inString != null ) && ( inString.length() > 2 ) )
		{
			if ( inString.equals( "%NL" ) )
			{
				return null;
			}
			StringBuffer sb = new StringBuffer();

			String fieldDeli = "%5E";
			String addressDeli = "%60";
			String percent = "%25";
			String cr = "%0D";
			String nl = "%0A";

			int index = inString.indexOf( "%" );
			if ( index == -1 )
			{
				return inString;
			}
			sb.append( inString.substring( 0, index ) ); //this part is normal string to add

			String s = inString.substring( index );
			if ( s.startsWith( fieldDeli ) )
			{
				sb.append( "^" );
				sb.append( decode( inString.substring(  index + 3 ) ) );
			}
			else if ( s.startsWith( addressDeli ) )
			{
				sb.append( "`" );
				sb.append( decode( inString.substring( index + 3  ) ) );
			}
			else if ( s.startsWith( percent ) )
			{
				sb.append( '%' );
				sb.append( decode( inString.substring( index + 3  ) ) );
			}
			else if ( s.startsWith( nl ) )
			{
				sb.append( '\n' );
				sb.append( decode( inString.substring( index + 3  ) ) );
			}
			else if ( s.startsWith( cr ) )
			{
				sb.append( '\r' );
				sb.append( decode( inString.substring( index + 3  ) ) );
			}
			else
			{
				sb.append( '%' );
				sb.append( decode( inString.substring(  index + 1 ) ) );
			}
			return sb.toString();
		}
		else
		{
			return inString;
		}
	}

	protected void finalize() throws  Throwable
	{
		removeStatusListener();
		super.finalize();
	}

	static class CallbackHandler extends Thread
	{
		String[] okRespondHeaders;
		String[] badRespondHeaders;
		String[] badUserRespondHeaders;

		StatusListener listener;

		private Socket incoming;
		private int counter;
		private final PushClientBase pushClient;

		public CallbackHandler( PushClientBase pushClient, Socket socket, int count, StatusListener listener )
		{
			this.pushClient = pushClient;

			okRespondHeaders = new String[] {
					"HTTP/1.0 200 OK",
					"Server: Status callback listener 1.0",
					"Connection: close",
					"Content-Type: text/plain",
					"Content-Length: 2",
					"x-om-push-listener-version: 1.1",
					"",
					"OK" };

			badRespondHeaders = new String[] {
					"HTTP/1.0 400 Bad Request",
					"Server: Status callback listener 1.0",
					"Connection: close",
					"Content-Type: text/plain",
					"Content-Length: 11",
					"x-om-push-listener-version: 1.1",
					"",
					"Bad Request" };

			badUserRespondHeaders = new String[] {
					"HTTP/1.0 400 Bad Request",
					"Server: Status callback listener 1.0",
					"Connection: close",
					"Content-Type: text/plain",
					"Content-Length: 18",
					"x-om-push-listener-version: 1.1",
					"",
					"User doesn't match" };

			incoming = socket;
			counter = count;
			this.listener = listener;
		}

		private Status buildStatus( Hashtable body )
		{
			Status st = new Status();

			String statusCode = (String)body.get( "status_code" );
			int code = Integer.parseInt( statusCode );
			st.setType( code );		//set the type of status
			st.setContent((String) body.get( "status_description" ) );
			long t = Long.parseLong(  (String)body.get( "timestamp" ) );
			st.setTimestamp( t );
			st.setMessageID( (String) body.get( "message_id" ) );
			String associatedKey = (String) body.get( "associated_key" );
			String firstName = (String) body.get( "first_name") ;
			String lastName = (String)  body.get( "last_name" ) ;
			String address  = (String)body.get( "address" );
			if ( ( address != null ) && ( address.length() > 0 ) )
			{
				DeviceAddressData dad = new DeviceAddressData( address );
				if ( associatedKey != null )
				{
					dad.setAssociatedKey( associatedKey );
				}
				if ( firstName != null )
				{
					dad.setFirstName( firstName );
				}
				if ( lastName != null )
				{
					dad.setLastName( lastName );
				}
				st.setAddress( dad );
			}
			String transport = (String)body.get( "transport" );
			st.setTransport( transport  );
			String originalMsgID = (String)body.get(  "original_msg_id" );
			st.setOriginalMessageID( originalMsgID );
			String temp = (String)body.get( "failover_order" );
			st.setFailoverOrder( Integer.parseInt(temp) );
			temp	= (String)body.get( "total_failovers" );
			st.setTotalFailovers( Integer.parseInt( temp ) );

			return st;
		}

		private Hashtable buildParameterHt( String line )
		{
			Hashtable ht = new Hashtable();
			StringTokenizer st = new StringTokenizer( line, FIELD_DELIMITER, true );
			int count = 0;
			while( st.hasMoreTokens() )
			{
				String f = st.nextToken();
				if ( FIELD_DELIMITER.equals(  f ) )
				{
					count++;
				}
				else
				{
					if ( count < callbackNames.length )
					{
						String value = decode( f );
						if ( value != null )
						{
							ht.put( callbackNames[count], value );
						}
					}
				}
			}
			return ht;
		}

		public void run()
		{
			try
			{
				BufferedReader in = new BufferedReader( new InputStreamReader( incoming.getInputStream() ) );
				PrintWriter out = new PrintWriter( incoming.getOutputStream(), true );
				boolean done = false;
				String str = null;
				StringBuffer header = new StringBuffer();
				Hashtable body = new Hashtable();

				// Reads the HTTP header lines up to the first empty line, then
				// reads Content-Length characters of body made of "&"-separated
				// key=value pairs, URL decoded when the content type is form encoded.

				boolean processingHeader = true;
				int contentLength = 1;
				boolean urlEncoded = false;
				while ( !done )
				{
					str = null;
					if ( processingHeader )
					{
						str = in.readLine();
						header.append(  str );
						String lowercase = str.toLowerCase();
						if ( lowercase.startsWith( "content-length: " ) )
						{
							contentLength =  Integer.parseInt( str.substring( 16 ) );
						}
						else if ( lowercase.startsWith( "content-type: ") )
						{
							if ( str.substring( 14 ).startsWith( "application/x-www-form-urlencoded" ) )
							{
								urlEncoded = true;
							}
						}
						if ( ( str.length() == 0 ) || (str.startsWith( "\n" ) ) || ( str.startsWith( "\r" ) ) )
						{
							processingHeader = false;
						}
					}
					else
					{
						StringBuffer content = new StringBuffer();
						char[] cbuf = new char[1024];
						int charRead = 0;
						while ( ( contentLength > 0 ) && ( ( charRead = in.read( cbuf, 0, Math.min( cbuf.length, contentLength ) ) ) > 0 ))
						{
							content.append( cbuf, 0, charRead );
							contentLength -= charRead;
						}
						str = content.toString();
						StringTokenizer st = new StringTokenizer( str, "&" );
						while ( st.hasMoreTokens() )
						{
							String pair = st.nextToken();
							int index = pair.indexOf( "=" );
							if ( ( index != -1 ) && ( index != 0 ) )
							{
								String key = pair.substring( 0, index );
								String value = pair.substring( index + 1 );
								if ( urlEncoded == true )
								{
									key = URLDecoder.decode( key );
									String oldValue =  value;
									try
									{
										value = URLDecoder.decode( value );
									}
									catch ( Exception e )
									{
										System.out.println( "Exception occurred: old value=" + oldValue );
									}
								}
								body.put( key, value );
							}
						}
						done = true;
					}
				}

				String version = (String)body.get( "version" );
				String type = (String)body.get( "type" );
				if ( ( type == null ) || ( type.equals( "status" ) == false ) )
				{
					//will only do something if it is a valid type
				}
				else
				{
					if ( version == null )
					{
						//bad !
						for ( int i = 0; i < badRespondHeaders.length; i++ )
						{
							out.println( badRespondHeaders[i] );
						}

						incoming.close();
					}
					else if ( version.equals( "1.00" ) )
					{
						//a callback for one status
						String user = (String)body.get( "username" );
						if ( ( user == null ) || ( user.equals( pushClient.username ) == false ) )
						{
							for ( int i = 0; i < badUserRespondHeaders.length; i++ )
							{
								out.println( badUserRespondHeaders[i] );
							}
							incoming.close();
						}
						else
						{
							for ( int i = 0; i < okRespondHeaders.length; i++ )
							{
								out.println( okRespondHeaders[i] );
							}
							incoming.close();
							Status st = buildStatus( body );
							listener.onStatus( st );
						}
					}
					else if ( version.equals( "1.10" ) )
					{
						//a callback for a bunch of status messages
						String user = (String)body.get( "username" );
						if ( ( user == null ) || ( user.equals( pushClient.username ) == false ) )
						{
							for ( int i = 0; i < badUserRespondHeaders.length; i++ )
							{
								out.println( badUserRespondHeaders[i] );
							}
							incoming.close();
						}
						else
						{
							String numberOfRecords = (String)body.get( "number_of_records" );
							if ( numberOfRecords == null )
							{
								// bad request
								for ( int i = 0; i < badRespondHeaders.length; i++ )
								{
									out.println( badRespondHeaders[i] );
								}
								incoming.close();
							}
							else
							{
								for ( int i = 0; i < okRespondHeaders.length; i++ )
								{
									out.println( okRespondHeaders[i] );
								}
								incoming.close();

								int iNumberOfRecords = Integer.parseInt( numberOfRecords );
								for ( int i = 0; i < iNumberOfRecords; i++ )
								{
									String line = (String)body.get( "rec_" + Integer.toString( i ) );
									if ( line != null )
									{
										Hashtable ht = buildParameterHt( line );
										if ( ht != null )
										{
											Status st = buildStatus( ht );
											listener.onStatus( st );
										}
									}
									else
									{
										// no such record !
									}
								}
							}
						}
					}
					else
					{
						// bad request
						for ( int i = 0; i < badRespondHeaders.length; i++ )
						{
							out.println( badRespondHeaders[i] );
						}

						incoming.close();
					}
				}
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					incoming.close();
					incoming = null;
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
		}
	}

	static class CallbackListener extends Thread
	{
		int port;
		StatusListener listener;
		ServerSocket serverSocket;
		private final PushClientBase pushClient;

		CallbackListener( PushClientBase pushClient, int port, StatusListener listener )
		{
			this.pushClient = pushClient;
			serverSocket = null;
			this.port = port;
			this.listener = listener;
		}

		public void kill()
		{
			if ( serverSocket != null )
			{
				try
				{
					serverSocket.close();
					serverSocket = null;
				}
				catch ( IOException ioe )
				{
					ioe.printStackTrace();
				}
			}
		}

		public void run()
		{
			int count = 1;
			try
			{
				serverSocket = new ServerSocket( port );
				while ( ( serverSocket != null ) )
				{
					Socket incoming = null;
					try
					{
						incoming = serverSocket.accept();
						incoming.setSoTimeout( 1 * 60 * 1000 );
						if ( incoming != null )
						{
							Thread t = new CallbackHandler( pushClient, incoming, count, listener );
							t.setDaemon( true );
							t.start();
							count++;
						}
					}
					catch ( SocketException socketE )
					{
						if ( "Socket closed".equalsIgnoreCase( socketE.getMessage() ) == false )
						{
							System.out.println( "Exception caught when closing status listener ..." );
							socketE.printStackTrace();
						}
					}
					catch ( Exception e )
					{
						e.printStackTrace();
					}
				}
			}
			catch (  Exception e )
			{
				System.out.println( e );
			}
		}
	}

	// Field names of a status record, in the order they appear in a "rec_" line
	private static final String[] callbackNames = { "message_id",
		"original_msg_id",
		"transport",
		"address",
		"recipient_brand",
		"recipient_name",
		"failoverFrom",
		"failoverTo",
		"status_code",
		"status_description",
		"timestamp",
		"failover_order",
		"total_failovers",
		"associated_key",
		"first_name",
		"last_name" };

	static Class stringClass;

	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
