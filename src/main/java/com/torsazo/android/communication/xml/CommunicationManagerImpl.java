/*
 * Sends a Transaction to its URI as an HTTP POST and hands the parsed XML reply back to it. Each
 * communicate call builds a new client that knows only the https scheme. It serializes the
 * transaction's input DOM to UTF-8 bytes as the request body and accepts only a 2xx status. It
 * then parses the body into a DOM and passes it to the transaction's setOutput. Every failure
 * surfaces as a CommunicationException whose code marks the stage: 1 for a non-2xx status, 2 for
 * reading, parsing or applying the reply, and -1 for anything else.
 */
package com.torsazo.android.communication.xml;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Keeps no per-call state in fields; everything one exchange needs lives in locals of communicate.
 */
public final class CommunicationManagerImpl implements CommunicationManager
{
	private static final String TAG = "CommunicationManagerImpl";
	
	private static final String
		USER_AGENT = "TvPayClient/1.0";
	private static final int HTTP_PORT = 80;
	private static final int HTTPS_PORT = 443;
	/**
	 * Socket read timeout in milliseconds (60 s), separate from the 15 s connect timeout below.
	 */
	private static final int SO_TIMEOUT = 60000;
	private static final int SOCKET_BUFFER_SIZE = 8192;
	private static final int CONNECTION_TIMEOUT = 15000;
	
	/**
	 * Private so that the holder's INSTANCE is the only object; callers obtain it through
	 * getInstance.
	 */
	private CommunicationManagerImpl()
	{
		super();
	}
	
	/**
	 * Returns the same object on every call; the JVM creates it when the holder class is first
	 * initialized, which happens only here.
	 */
	public static CommunicationManager getInstance()
	{
		return CommunicationManagerHolder.INSTANCE;
	}
	
	/**
	 * Builds a fresh client for one request: HTTP/1.1 with the fixed user agent, 15 s connect and
	 * 60 s read timeouts, and 8 KB socket buffers. Redirects are not followed, and only https on
	 * port 443 is registered, so a plain http URI cannot be executed. Stale checking is off, and
	 * the connection manager is discarded after the call.
	 */
	private HttpClient createHttpClient()
	{
		final HttpParams params = new BasicHttpParams();
		
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setUserAgent(params, USER_AGENT);
		SchemeRegistry registry = new SchemeRegistry();
		
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(params, SOCKET_BUFFER_SIZE);
		// With redirects off, a 3xx reply reaches the status check in communicate and fails there
		// with code 1.
		HttpClientParams.setRedirecting(params, false);
		
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), HTTPS_PORT));
		
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, registry);              
		new SingleClientConnManager(params, registry);  
		
		DefaultHttpClient httpClient = new DefaultHttpClient(conMgr, params);
		// Retries a failed request up to 3 times; false stops it from resending a request whose
		// body was already fully sent.
		httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3, false));
		return httpClient;
	}

	/**
	 * Blocks the calling thread for the whole exchange; on success the transaction holds its
	 * output, on failure a CommunicationException is thrown.
	 */
	@Override
	public void communicate(final Transaction transaction)	throws CommunicationException
	{
		// Stays null until the client exists, so the finally block shuts down only a client that
		// was actually created.
		HttpClient httpClient = null;
		try
		{
			httpClient = createHttpClient();

            transaction.getUri();

			HttpPost httpPost = new HttpPost(
                      transaction.getUri());
					
		
			// Identity transform that writes the DOM as XML 1.0 in UTF-8 without indentation, so
			// the body bytes match the declared encoding.
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();
			// output xml encoding and version
			transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
			transformer.setOutputProperty(OutputKeys.ENCODING, HTTP.UTF_8);
			// output format
			transformer.setOutputProperty(OutputKeys.INDENT, "no");
			
			final Document inputDoc = transaction.getInput();			
			final Source source = new DOMSource(inputDoc);
			final ByteArrayOutputStream boas = new ByteArrayOutputStream();
			final Result resultxml = new StreamResult(boas);
			// Exceptions thrown by getInput above or by this transform end in the outer catch as
			// code -1, unless they are CommunicationExceptions.
			transformer.transform(source, resultxml);
			final HttpEntity httpEntity = new ByteArrayEntity(boas.toByteArray());
			// the request carries card data, so only its size is logged
			Log.e(TAG, "*******send: " + boas.size() + " bytes");
			httpPost.setEntity(httpEntity);
			final HttpContext context = new BasicHttpContext();
			
			final HttpResponse httpResponse = httpClient.execute(httpPost, context);
			
			// Only 200 to 299 pass: 200 goes on to parsing, while 302 (not followed) or 500 throws
			// code 1.
			final int statusCode = httpResponse.getStatusLine().getStatusCode();
			Log.v(TAG, "communicate(), statusCode=" + statusCode);
			
			// TODO: here need to check http status code more careful
			if ( statusCode < HttpStatus.SC_OK || statusCode >= HttpStatus.SC_MULTIPLE_CHOICES )
			{
				throw new CommunicationException (1, 
						"exception occured when sending input, failure status code: " + statusCode);
			}

			// Nested try so that reading the body, parsing it and the transaction's own checks in
			// setOutput all report as code 2 rather than -1.
			try
			{
				// Decodes the body with the charset from the response's Content-Type, or
				// ISO-8859-1 when none is given. Because the string is then parsed through a
				// StringReader, an encoding named in the XML declaration is not used for decoding.
				final String entityBody = EntityUtils.toString(httpResponse.getEntity());
				Log.v(TAG, "communicate(), entityBody=" + entityBody);
				final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// no DTDs or external entities in server responses
				factory.setExpandEntityReferences(false);
				try
				{
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				}
				catch (ParserConfigurationException pce)
				{
					// feature not supported by this parser
				}
				DocumentBuilder builder = factory.newDocumentBuilder();
				final Document outputDoc = builder.parse(new InputSource(new StringReader(entityBody)));
				// The transaction validates the reply here, and any exception it throws becomes
				// code 2 in the catch below.
				transaction.setOutput(outputDoc);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw new CommunicationException(2, 
						"exception occured when parsing output.");
			}
		}
		catch (final CommunicationException ce) // re-throw
		{
			// Passes codes 1 and 2 through unchanged; without this clause the general catch below
			// would rewrap them as -1.
			throw ce;
		}
		catch (final Exception e) // others
		{
			e.printStackTrace();
			throw new CommunicationException(-1, 
					"exception occured during communication.");
		}
		finally
		{
			if ( httpClient != null )
			{
				// Releases this call's connections; each call creates its own client, so nothing
				// is reused afterwards.
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
	
	/**
	 * Lazy holder: INSTANCE is created when this class is first used, and that happens only inside
	 * getInstance.
	 */
	private static class CommunicationManagerHolder
	{
		public static final CommunicationManager INSTANCE = new CommunicationManagerImpl();
	}
}
