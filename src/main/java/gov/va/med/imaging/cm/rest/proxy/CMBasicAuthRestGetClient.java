package gov.va.med.imaging.cm.rest.proxy;

import gov.va.med.imaging.cm.exceptions.CMConnectionException;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.ws.rs.core.MediaType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * GET client with basic authentication for the Cerner REST services. It also holds the plain
 * HTTP exchange the other Cerner clients share: a 401/403 answer becomes a CMConnectionException,
 * any other failure (status, refused connection, time-out) a ConnectionException.
 */
public class CMBasicAuthRestGetClient
{
	private final static Logger logger = LogManager.getLogger(CMBasicAuthRestGetClient.class);

	private final String url;
	private final String user;
	private final String password;
	private final String accept;
	private final int connectTimeoutMs;
	private final int readTimeoutMs;
	private final boolean debug;
	/**
	 * Written after each successful get(). When a request throws, the value from the previous
	 * answer stays.
	 */
	private String responseContentType;

	public CMBasicAuthRestGetClient(String url, String user, String password, MediaType accept,
			int connectTimeoutMs, int readTimeoutMs, boolean debug)
	{
		this.url = url;
		this.user = user;
		this.password = password;
		// Only type/subtype is kept, so MediaType parameters such as charset never reach the
		// Accept header.
		this.accept = accept.getType() + "/" + accept.getSubtype();
		this.connectTimeoutMs = connectTimeoutMs;
		this.readTimeoutMs = readTimeoutMs;
		this.debug = debug;
	}

	/**
	 * Gives the answer body as a UTF-8 String (the only response type the callers ask for).
	 */
	public <T> T executeRequest(Class<T> responseType)
	throws ConnectionException, MalformedURLException
	{
		// responseType must accept a String, for example String or Object; any other class throws
		// ClassCastException. The body is decoded as UTF-8 whatever charset the answer names.
		return responseType.cast(new String(get(), StandardCharsets.UTF_8));
	}

	public InputStream getInputStreamResponse()
	throws ConnectionException, MalformedURLException
	{
		// The whole body is read into memory before the stream is returned.
		return new ByteArrayInputStream(get());
	}

	/**
	 * The Content-Type of the last answer, null before a request was made.
	 */
	public String getResponseContentType()
	{
		return responseContentType;
	}

	private byte[] get()
	throws ConnectionException, MalformedURLException
	{
		// Each call opens a new connection, and only responseContentType carries over between
		// calls.
		HttpURLConnection connection = openConnection("GET", url, connectTimeoutMs, readTimeoutMs);
		connection.setRequestProperty("Authorization", basicAuthorization(user, password));
		connection.setRequestProperty("Accept", accept);
		byte[] body = exchange(connection, null);
		responseContentType = connection.getContentType();
		if(debug)
			logger.info("GET " + url + " returned " + body.length + " bytes of " + responseContentType);
		return body;
	}

	/**
	 * Opens an HTTP connection with the request method and the two time-outs set.
	 */
	public static HttpURLConnection openConnection(String method, String url, int connectTimeoutMs, int readTimeoutMs)
	throws ConnectionException, MalformedURLException
	{
		// A malformed URL escapes as MalformedURLException. Only failures while opening the
		// connection become ConnectionException.
		URL target = new URL(url);
		try
		{
			HttpURLConnection connection = (HttpURLConnection)target.openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(connectTimeoutMs);
			connection.setReadTimeout(readTimeoutMs);
			return connection;
		}
		catch(IOException ioX)
		{
			throw new ConnectionException(ioX);
		}
	}

	public static String basicAuthorization(String user, String password)
	{
		// The credentials are joined with a colon and encoded as UTF-8. For example, user "a" and
		// password "b" give "Basic YTpi".
		return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Sends the request body (none when null) and gives the answer body of a 2xx answer.
	 * A read time-out keeps the "Read timed out" text of the SocketTimeoutException in the message.
	 */
	public static byte[] exchange(HttpURLConnection connection, byte[] requestBody)
	throws ConnectionException
	{
		try
		{
			if(requestBody != null)
			{
				// setDoOutput has to come before getOutputStream. Closing the stream finishes the
				// body before the status is read.
				connection.setDoOutput(true);
				try(OutputStream out = connection.getOutputStream())
				{
					out.write(requestBody);
				}
			}
			int status = connection.getResponseCode();
			// Built before the checks so both exceptions carry status, reason phrase and URL path,
			// without the query string.
			String statusText = "HTTP " + status + " " + connection.getResponseMessage() + ": " + connection.getURL().getPath();
			if(status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN)
				throw new CMConnectionException(statusText);
			// Integer division lets only 200–299 through: 204/100 = 2 passes, while 302/100 = 3
			// and 404/100 = 4 fail.
			if(status / 100 != 2)
				throw new ConnectionException(statusText);
			try(InputStream in = connection.getInputStream())
			{
				return in.readAllBytes();
			}
		}
		catch(IOException ioX)
		{
			throw new ConnectionException(ioX);
		}
	}
}
