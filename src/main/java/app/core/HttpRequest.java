/*
 * Runs one HTTP request with HttpURLConnection. execute opens the connection, applies timeouts and
 * headers, and posts URL-encoded form values when present. It then records the status and, if
 * content is wanted, sets up a possibly gunzipped input stream plus a charset. getBody reads that
 * stream once into a string and disconnects. The static helpers fill in the fields, run the
 * request and disconnect in a finally block.
 */
package app.core;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class HttpRequest {
	/**
	 * Returned by fetchWithEtag on a 304 status so callers can tell it apart from null, which
	 * means failure or another status.
	 */
	private static final String HTTP_NOT_MODIFIED = "HTTP_NOT_MODIFIED";

	private ContentValues values;

	private String url;
	/**
	 * In seconds, and used for both the connect and read timeouts.
	 */
	int timeout = 15;
	private boolean readContent = true;

	private HttpURLConnection connection = null;
	/**
	 * -1 until a status is read; it stays -1 if the URL is malformed or the connection fails
	 * first.
	 */
	private int responseCode = -1;

	private HashMap headers = new HashMap();
	private String charset;
	private String body;
	
	FilterInputStream inputStream;

	public HttpRequest(String url) {
		this.url = url;
	}

	public final int execute() {
		// A request runs only once; a second call returns 0, not the stored status.
		if (responseCode != -1) return 0;
		
		URL url;
		try {
			url = new URL(this.url);
		}
		catch (MalformedURLException e) {
			return responseCode;
		}

		try {
			connection = (HttpURLConnection)url.openConnection();
			connection.setReadTimeout(timeout * 1000);
			connection.setConnectTimeout(timeout * 1000);

			if (!headers.containsKey("Content-Type")) {
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			}

            Uri.Builder formDataBuilder = new Uri.Builder();

			Iterator headerIterator = headers.entrySet().iterator();
			while (headerIterator.hasNext()) {
				Map.Entry parameter = (Map.Entry)headerIterator.next();
				connection.setRequestProperty((String)parameter.getKey(), (String)parameter.getValue());
			}

			// setRequestProperty replaces the earlier default, so without form values and without
			// a caller-supplied type the request goes out as text/html with no body.
			if (values == null) {
				if (!headers.containsKey("Content-Type")) {
					connection.setRequestProperty("Content-Type", "text/html;charset=UTF-8");
				}
				connection.setDoOutput(false);
			}
			else {

				if (!headers.containsKey("Content-Type")) {
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				}
				connection.setDoOutput(true);

				Iterator parameterIterator = values.valueSet().iterator();

				while (parameterIterator.hasNext()) {
					Map.Entry item = (Map.Entry)parameterIterator.next();
					String propertyName = item.getKey().toString();
					Object propertyValue = item.getValue();

					// Entries with a null value are left out of the body.
					if (propertyName == null || propertyValue == null) continue;

                    formDataBuilder.appendQueryParameter(propertyName, propertyValue.toString());
				}

				// Builds the encoded form body, such as a=1&b=x%20y for those two values.
				String postData = formDataBuilder.build().getEncodedQuery();
				OutputStream os = connection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(postData);

				writer.flush();
				writer.close();
				os.close();

				connection.connect();
			}

			// For a request with no body, this call is what sends it.
			responseCode = connection.getResponseCode();
			if (readContent) {
				inputStream = new BufferedInputStream(connection.getInputStream());

				String contentType = connection.getContentType();
				if (contentType != null) {
					// For "text/html; charset=ISO-8859-1" the second field trims to
					// charset=ISO-8859-1, matched without regard to case, giving ISO-8859-1; with
					// no such field, UTF-8 is used below.
					String[] typeFields = contentType.split(";");
					charset = null;
					for (String field: typeFields) {
						field = field.trim();
						if (field.toLowerCase().startsWith("charset=")) {
							charset = field.substring("charset=".length());
							break;
						}
					}
				}
				if (TextUtils.isEmpty(charset)) charset = "UTF-8";

				if (connection.getContentEncoding() != null && connection.getContentEncoding().toLowerCase().equals("gzip")) {
					inputStream = new GZIPInputStream(inputStream);
				}
			} 
			else disconnect();
		}
		catch (IOException e) {
			Logger2.log("Beacon AC", "HttpUtil, IOException: "+ e.getMessage());
		}

		return responseCode;
	}

	private String getBody() {
		// The first call reads the whole stream and disconnects; later calls return the cached
		// text.
		if (body == null && inputStream != null) {
			body = readStream(inputStream, charset);
			disconnect();
		}
		return body;
	}


	/**
	 * Can be called repeatedly, because each part is nulled after closing.
	 */
	public final void disconnect() {
		if (inputStream != null) {
			try { inputStream.close(); }
			catch (Exception e) {}
			inputStream = null;
		}

		if (connection != null) {
			try { connection.disconnect(); }
			catch (Exception e) { }
			connection = null;
		}
	}

	private static String readStream(FilterInputStream is, String charset) {
		InputStreamReader isr;
		// An unknown charset name falls back to a reader with the platform default charset.
		try { isr = new InputStreamReader(is, charset); }
		catch (Exception e) {
			try { isr = new InputStreamReader(is); }
			catch (Exception ex) { return null; }
		}

		StringBuilder builder = new StringBuilder();
		char[] buffer = new char[1024];
		try {
			int n;
			while ((n = isr.read(buffer)) >= 0) builder.append(buffer, 0, n);
		}
		catch (Exception e) {
			// A read error yields null rather than the text read so far.
			return null;
		}

		String result = builder.toString();
		return result;
	}


	public static String fetchWithEtag(String url, ContentValues data, String etag) {
		HttpRequest request = new HttpRequest(url);
		String output = null;
		try {
			request.values = data;
			request.timeout = 10;
			request.readContent = true;

			if (!TextUtils.isEmpty(etag)) {
				request.headers.put("IF_NONE_MATCH", etag);
			}

			int responseCode = request.execute();
			// Only 200 gives a body and only 304 gives the sentinel; every other status returns
			// null.
			if (responseCode == 200) {
				output = request.getBody();
			}
			else if (responseCode == 304) {
				output = HTTP_NOT_MODIFIED;
			}
		}
		catch (Exception e) { }
		finally {
			request.disconnect();
		}

		return output;
	}
	
	public static int requestStatusCode(String url, ContentValues data, int timeout) {
		int responseCode = -1;
		HttpRequest request = new HttpRequest(url);
		try {
			request.values = data;
			// A negative timeout keeps the 15-second default.
			if (timeout >= 0) request.timeout = timeout;
			request.readContent = false;
			responseCode = request.execute();
		}
		catch (Exception e) { }
		finally {
			request.disconnect();
		}

		return responseCode;
	}


	public static String getRedirectLocation(String urlString) {
		URL url;
		HttpURLConnection conn;
		try {
			url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			// HEAD with redirects off makes a redirect response return its own Location header;
			// any I/O error returns null.
			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod("HEAD");
			conn.connect();
			int responseCode = conn.getResponseCode();
			System.out.println(responseCode);
			return conn.getHeaderField("Location");
		}
		catch (IOException e) {
		}
		return null;
	}
}
