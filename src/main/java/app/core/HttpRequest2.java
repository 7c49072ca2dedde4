/*
 * Sends HTTP requests with HttpURLConnection and reads the replies as text. The instance path is
 * to construct with a URL, optionally set values, headers and timeout, then call execute() once.
 * execute() appends the values as a query string, sends the request, records the status, and keeps
 * a buffered stream that is gunzipped when needed, along with its charset. getResponseBody() reads
 * that stream and releases the connection. fetchString() wraps this path for callers who only want
 * a 200 body. post() sends form-encoded parameters and returns an HttpResponse that holds the open
 * stream until getBody() reads it. Both paths decode text through readStream().
 */
package app.core;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

/**
 * Simple HTTP request helper.
 */
public final class HttpRequest2
{

	/**
	 * Used for both the read and the connect timeout after conversion to milliseconds, so 15 gives
	 * 15000 ms each.
	 */
	public int timeoutSeconds = 15;
	/**
	 * When false, execute() disconnects right after getting the status, so getResponseBody() then
	 * returns null.
	 */
	public boolean readResponse = true;

	private HttpURLConnection connection = null;
	/**
	 * Holds -1 until a status code is obtained; execute() uses it as its run-once guard.
	 */
	private int responseCode = -1;
	private String url;
	private FilterInputStream inputStream;
	private String charset;
	private String responseBody;
	/**
	 * Header names mapped to values. Keys and values must be Strings, because execute() casts each
	 * entry to a String pair.
	 */
	public HashMap headers = new HashMap();
	private ContentValues values;

	/**
	 * Ctor.
	 * 
	 * @param url
	 *            Request URL.
	 */
	public HttpRequest2(String url)
	{
		this.url = url;
	}

	/**
	 * Send the request, with the values appended as query parameters.
	 * 
	 * @return HTTP status code, -1 if an error occurred, 0 if the request was
	 *         already sent.
	 */
	public final int execute()
	{
		// A second call after a status was received sends nothing and returns 0.
		if (responseCode != -1)
			return 0;

		Uri.Builder builder = new Uri.Builder();

		Set<Map.Entry<String, Object>> s = null;
		if (values != null)
		{
			s = values.valueSet();
			Iterator<Map.Entry<String, Object>> idata = s.iterator();
			int arrayLen = values.size();
			// arrayLen never changes inside the loop, so it only prevents iteration when there are
			// no values; otherwise every entry is visited.
			while (idata.hasNext() && arrayLen != 0)
			{
				Map.Entry<String, Object> item = idata.next();
				String key = item.getKey().toString();
				Object value = item.getValue();

				// Entries with a null value are left out of the query, whereas post() sends them
				// as empty strings.
				if (key != null && value != null)
				{
					builder.appendQueryParameter(key, value.toString());
				}
			}

			// For values {q="a b"} the encoded query is "q=a%20b", and the URL becomes url +
			// "?q=a%20b"; if nothing was encoded, the URL stays as it was.
			String getParams = builder.build().getEncodedQuery();
			if (getParams != null && !getParams.isEmpty())
			{
				url = url + '?' + getParams;
			}
		}

		URL urlConnection;
		try
		{
			urlConnection = new URL(url);
		}
		catch (MalformedURLException e2)
		{
			// A malformed URL returns -1 before any connection is opened.
			return responseCode;
		}

		// open connection
		try
		{
			// open connection
			connection = (HttpURLConnection)urlConnection.openConnection();

			connection.setReadTimeout(timeoutSeconds * 1000);
			connection.setConnectTimeout(timeoutSeconds * 1000);
			// The form-urlencoded default applies only when the caller gave no "Content-Type" key,
			// and the lookup is case-sensitive; caller headers are applied after it.
			if (!headers.containsKey("Content-Type"))
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded;charset=UTF-8");
			for (Object h : headers.entrySet())
			{
				Map.Entry<String, String> header = (Map.Entry<String, String>)h;
				connection.setRequestProperty(header.getKey(), header.getValue());
			}

			// Reading the status code sends the request, so every header must already be set by
			// this point.
			responseCode = connection.getResponseCode();

			if (readResponse)
			{
				// HttpURLConnection throws IOException here for error statuses. The catch then
				// keeps the status already stored in responseCode and leaves inputStream null, so
				// no body is available.
				inputStream = new BufferedInputStream(connection.getInputStream());

				// determine the character encoding
				String contentType = connection.getContentType();
				if (contentType != null)
				{
					charset = null;
					// For "text/xml; charset=ISO-8859-1" the second part trims to
					// "charset=ISO-8859-1". The prefix is matched case-insensitively, which yields
					// "ISO-8859-1".
					for (String value : contentType.split(";"))
					{
						value = value.trim();
						if (value.toLowerCase().startsWith("charset="))
						{
							charset = value.substring("charset=".length());
							break;
						}
					}
				}

				// Falls back to UTF-8 when there is no Content-Type header or it has no charset
				// parameter.
				if (TextUtils.isEmpty(charset))
					charset = "UTF-8";

				// decompress the response if needed
				if (connection.getContentEncoding() != null
						&& connection.getContentEncoding().toLowerCase().equals("gzip"))
				{
					// The gzip stream wraps the buffered one. Its constructor reads the gzip
					// header, so a corrupt header lands in the IOException catch.
					inputStream = new GZIPInputStream(inputStream);
				}
			} else
			{
				// Without a body to read, the connection is released at once.
				disconnect();
			}
		}
		catch (IOException e1)
		{
		}
		return responseCode;
	}

	/**
	 * Get response body.
	 * 
	 * @return null if this failed for some reason.
	 */
	public final String getResponseBody()
	{
		// The body is read once and cached; later calls return the cached string. If reading
		// fails, the stream is still released and later calls return null.
		if (responseBody == null && inputStream != null)
		{
			responseBody = readStream(inputStream, charset);
			disconnect();
		}
		return responseBody;
	}

	/**
	 * Disconnect TCP connection.
	 */
	public final void disconnect()
	{
		// Each resource is set to null after it is closed, so repeated calls do nothing.
		if (inputStream != null)
		{
			try
			{
				inputStream.close();
			}
			catch (Exception ignored)
			{
			}
			inputStream = null;
		}
		if (connection != null)
		{
			try
			{
				connection.disconnect();
			}
			catch (Exception ignored)
			{
			}
			connection = null;
		}
	}

	/**
	 * Request a URL with the given query parameters and return the body of a
	 * 200 response.
	 * 
	 * @param url
	 * @param values
	 *            query parameters
	 * @return response or null
	 */
	public static String fetchString(String url, ContentValues values)
	{
		String str = null;
		HttpRequest2 req = new HttpRequest2(url);

		try
		{
			req.values = values;
			req.timeoutSeconds = 10;
			req.readResponse = true;
			// Only a 200 status yields a body. Any other status, a -1 failure, or an exception
			// gives null, and the finally block releases the connection in every case.
			if (req.execute() == 200)
				str = req.getResponseBody();
		}
		catch (Exception e)
		{
			str = null;
		}
		finally
		{
			req.disconnect();
		}

		return str;
	}

	/**
	 * Carries the result of post(). When the response was requested, it keeps the stream and
	 * connection open until getBody() consumes and releases them.
	 */
	public static final class HttpResponse
	{
		/**
		 * HTTP status code
		 */
		public int responseCode;

		/**
		 * Response string's encoding.
		 */
		public String charset;
		private String body;
		public FilterInputStream inputStream;
		private HttpURLConnection connection;

		/**
		 * Get the response body as a string.
		 * 
		 * @return the body, or null if it could not be read
		 */
		public final String getBody()
		{
			// Reads and caches the body on the first call, then closes the stream and disconnects;
			// later calls return the cached value.
			if (body == null && inputStream != null)
			{
				body = readStream(inputStream, charset);
				try
				{
					inputStream.close();
				}
				catch (IOException ignored)
				{
				}
				inputStream = null;
				if (connection != null)
				{
					connection.disconnect();
					connection = null;
				}
			}
			return body;
		}
	}

	/**
	 * Posts postParams as a form-encoded body. The result keeps responseCode -1 for a malformed
	 * URL or an I/O failure before the status is read. postParams must be non-null, because only
	 * IOException is caught.
	 */
	public static HttpResponse post(String url, ContentValues postParams, boolean readResponse)
	{
		HttpResponse result = new HttpResponse();
		result.responseCode = -1;
		HttpURLConnection urlConnection = null;

		URL requestUrl;
		try
		{
			requestUrl = new URL(url);
		}
		catch (MalformedURLException e2)
		{
			result.responseCode = -1;
			return result;
		}

		// open connection
		try
		{
			// open connection
			urlConnection = (HttpURLConnection)requestUrl.openConnection();
			urlConnection.setReadTimeout(10000);
			// These timeouts are fixed at 10 s for reading and 15 s for connecting, unlike the
			// configurable timeoutSeconds used by execute().
			urlConnection.setConnectTimeout(15000);
			urlConnection.setDoInput(readResponse);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestProperty("Content-Type", "text/html;charset=UTF-8");
			urlConnection.setDoOutput(false);

			// perform POST
			Uri.Builder builder = new Uri.Builder();

			urlConnection.setRequestMethod("POST");
			// setRequestProperty replaces the earlier text/html value, so the request is sent as
			// form-urlencoded.
			urlConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			urlConnection.setDoOutput(true);

			// setup the rest of the HttpPost data
			Set<Map.Entry<String, Object>> s = postParams.valueSet();
			Iterator<Map.Entry<String, Object>> idata = s.iterator();
			int arrayLen = postParams.size();
			while (idata.hasNext() && arrayLen != 0)
			{
				Map.Entry<String, Object> item = idata.next();
				String key = item.getKey().toString();
				Object value = item.getValue();

				// Null values are sent as empty, so a key "email" with a null value becomes
				// "email=".
				if (value == null)
					builder.appendQueryParameter(key, "");
				else
					builder.appendQueryParameter(key, value.toString());
			}

			String postParamsString = builder.build().getEncodedQuery();

			// send the request
			OutputStream out = urlConnection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));

			writer.write(postParamsString);
			writer.flush();

			writer.close();
			out.close();

			// Either call makes the connection read the response; the status code is then taken
			// from getResponseCode().
			urlConnection.getResponseMessage();
			int httpCode = urlConnection.getResponseCode();
			result.responseCode = httpCode;

			if (readResponse)
			{

				result.inputStream = new BufferedInputStream(urlConnection.getInputStream());

				// determine the character encoding
				String contentType = urlConnection.getContentType();
				if (contentType != null)
				{
					result.charset = null;
					for (String value : contentType.split(";"))
					{
						value = value.trim();
						if (value.toLowerCase().startsWith("charset="))
						{
							result.charset = value.substring("charset=".length());
							break;
						}
					}
				}

				if (TextUtils.isEmpty(result.charset))
					result.charset = "UTF-8";

				// decompress the response if needed
				if (urlConnection.getContentEncoding() != null
						&& urlConnection.getContentEncoding().toLowerCase().equals("gzip"))
				{
					result.inputStream = new GZIPInputStream(result.inputStream);
				}
				// The connection is kept only when a body will be read, so that getBody() can
				// disconnect it afterwards.
				result.connection = urlConnection;
			} else
			{
				urlConnection.disconnect();
			}

		}
		catch (IOException e1)
		{
			// If getInputStream() fails for an error status, responseCode already holds that
			// status and inputStream stays null.
			Logger2.error("HttpUtil", "Error Posting, got result " + e1.toString());
			if (urlConnection != null)
				urlConnection.disconnect();
		}

		return result;
	}

	/**
	 * Decodes the whole stream as text without closing it, and the caller must close it. A null or
	 * unsupported encoding falls back to the platform default, and a read failure returns null.
	 */
	public static String readStream(InputStream in, String encoding)
	{
		StringBuilder body = new StringBuilder();
		char[] chars = new char[1024];
		int l = 0;
		InputStreamReader reader;
		try
		{
			reader = new InputStreamReader(in, encoding);
		}
		catch (Exception e)
		{
			try
			{
				reader = new InputStreamReader(in);
			}
			catch (Exception e2)
			{
				return null;
			}
		}

		try
		{
			// Reads up to 1024 chars per pass until read() returns -1.
			while ((l = reader.read(chars)) >= 0)
			{
				body.append(chars, 0, l);
			}
			return body.toString();
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
