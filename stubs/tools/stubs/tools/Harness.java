package stubs.tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.Permission;
import java.util.List;
import java.util.Map;

/**
 * Points the app at the stub server in a test: starts a {@link StubServer} (folder: system property
 * stub.dir, default a new temporary folder for each JVM; port: stub.port, 0 = any free one) and installs, once per JVM,
 * a URL handler factory that sends every http/https URL on a *.example host to
 * http://127.0.0.1:&lt;stub.active.port&gt; with the same path and query, the original host:port in
 * the header X-Original-Host; every other URL goes to the JVM's own handlers.
 * <p>
 * Robolectric loads this class again in its sandbox, so each class loader has its own server; the
 * factory (JVM-wide) routes by the property stub.active.port, which {@link #start()} points at the
 * server of the caller's class loader.
 */
public final class Harness {
    private static StubServer server;
    private static boolean factoryTried;

    private Harness() {
    }

    /** Starts this class loader's server if needed, routes *.example to it and returns it. */
    public static synchronized StubServer start() {
        try {
            if (server == null) {
                String named = System.getProperty("stub.dir");
                File dir = named != null ? new File(named).getAbsoluteFile()
                        : java.nio.file.Files.createTempDirectory("stub-data").toFile();
                dir.mkdirs();
                System.setProperty("stub.dir", dir.getPath());
                server = new StubServer(dir, Integer.getInteger("stub.port", 0));
            }
            System.setProperty("stub.active.port", Integer.toString(server.port()));
            if (!factoryTried) {
                factoryTried = true;
                URLStreamHandler http = handler(new URL("http://jvm.invalid/")), https = handler(new URL("https://jvm.invalid/"));
                try {
                    URL.setURLStreamHandlerFactory(p -> "http".equals(p) ? new Redirect(http, http)
                            : "https".equals(p) ? new Redirect(https, http) : null);
                } catch (Error alreadySet) {
                    // set by the Harness of another class loader: it routes by stub.active.port too
                }
            }
            return server;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("stub server not started", e);
        }
    }

    /** The folder the server answers from (catalogue .list files, served files, auth-codes.txt). */
    public static File folder() {
        return start().folder();
    }

    private static URLStreamHandler handler(URL url) throws ReflectiveOperationException {
        Field field = URL.class.getDeclaredField("handler");
        field.setAccessible(true);
        return (URLStreamHandler) field.get(url);
    }

    private static final class Redirect extends URLStreamHandler {
        private final URLStreamHandler own, http;

        Redirect(URLStreamHandler own, URLStreamHandler http) {
            this.own = own;
            this.http = http;
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            return openConnection(u, null);
        }

        @Override
        protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
            if (u.getHost() == null || !u.getHost().toLowerCase().endsWith(".example")) {
                URL same = new URL(null, u.toString(), own);
                return proxy == null ? same.openConnection() : same.openConnection(proxy);
            }
            URL local = new URL(null, "http://127.0.0.1:" + System.getProperty("stub.active.port") + u.getFile(), http);
            HttpURLConnection connection = (HttpURLConnection) local.openConnection(Proxy.NO_PROXY);
            connection.setRequestProperty("X-Original-Host", u.getAuthority());
            return new AndroidLike(u, connection);
        }
    }

    /**
     * The JVM's connection as Android's behaves: there, a connection set not to read its input
     * (setDoInput(false), as HttpRequest2.post does) still sends the request and gives the status;
     * the JVM's would throw. Everything else goes to the JVM's connection unchanged.
     */
    private static final class AndroidLike extends HttpURLConnection {
        private final HttpURLConnection c;

        AndroidLike(URL url, HttpURLConnection c) {
            super(url);
            this.c = c;
        }

        @Override public void setDoInput(boolean doInput) { this.doInput = doInput; }
        @Override public InputStream getInputStream() throws IOException {
            if (!doInput) throw new ProtocolException("This protocol does not support input");
            return c.getInputStream();
        }
        @Override public void connect() throws IOException { c.connect(); }
        @Override public void disconnect() { c.disconnect(); }
        @Override public boolean usingProxy() { return c.usingProxy(); }
        @Override public int getResponseCode() throws IOException { return c.getResponseCode(); }
        @Override public String getResponseMessage() throws IOException { return c.getResponseMessage(); }
        @Override public InputStream getErrorStream() { return c.getErrorStream(); }
        @Override public OutputStream getOutputStream() throws IOException { return c.getOutputStream(); }
        @Override public void setRequestMethod(String method) throws ProtocolException { c.setRequestMethod(method); }
        @Override public String getRequestMethod() { return c.getRequestMethod(); }
        @Override public void setInstanceFollowRedirects(boolean follow) { c.setInstanceFollowRedirects(follow); }
        @Override public boolean getInstanceFollowRedirects() { return c.getInstanceFollowRedirects(); }
        @Override public void setFixedLengthStreamingMode(int length) { c.setFixedLengthStreamingMode(length); }
        @Override public void setFixedLengthStreamingMode(long length) { c.setFixedLengthStreamingMode(length); }
        @Override public void setChunkedStreamingMode(int chunk) { c.setChunkedStreamingMode(chunk); }
        @Override public void setConnectTimeout(int ms) { c.setConnectTimeout(ms); }
        @Override public int getConnectTimeout() { return c.getConnectTimeout(); }
        @Override public void setReadTimeout(int ms) { c.setReadTimeout(ms); }
        @Override public int getReadTimeout() { return c.getReadTimeout(); }
        @Override public void setDoOutput(boolean doOutput) { c.setDoOutput(doOutput); }
        @Override public boolean getDoOutput() { return c.getDoOutput(); }
        @Override public void setUseCaches(boolean use) { c.setUseCaches(use); }
        @Override public boolean getUseCaches() { return c.getUseCaches(); }
        @Override public void setIfModifiedSince(long since) { c.setIfModifiedSince(since); }
        @Override public long getIfModifiedSince() { return c.getIfModifiedSince(); }
        @Override public void setAllowUserInteraction(boolean allow) { c.setAllowUserInteraction(allow); }
        @Override public boolean getAllowUserInteraction() { return c.getAllowUserInteraction(); }
        @Override public void setRequestProperty(String key, String value) { c.setRequestProperty(key, value); }
        @Override public void addRequestProperty(String key, String value) { c.addRequestProperty(key, value); }
        @Override public String getRequestProperty(String key) { return c.getRequestProperty(key); }
        @Override public Map<String, List<String>> getRequestProperties() { return c.getRequestProperties(); }
        @Override public String getHeaderField(String name) { return c.getHeaderField(name); }
        @Override public String getHeaderField(int n) { return c.getHeaderField(n); }
        @Override public String getHeaderFieldKey(int n) { return c.getHeaderFieldKey(n); }
        @Override public Map<String, List<String>> getHeaderFields() { return c.getHeaderFields(); }
        @Override public long getHeaderFieldDate(String name, long fallback) { return c.getHeaderFieldDate(name, fallback); }
        @Override public int getHeaderFieldInt(String name, int fallback) { return c.getHeaderFieldInt(name, fallback); }
        @Override public long getHeaderFieldLong(String name, long fallback) { return c.getHeaderFieldLong(name, fallback); }
        @Override public String getContentType() { return c.getContentType(); }
        @Override public String getContentEncoding() { return c.getContentEncoding(); }
        @Override public int getContentLength() { return c.getContentLength(); }
        @Override public long getContentLengthLong() { return c.getContentLengthLong(); }
        @Override public long getDate() { return c.getDate(); }
        @Override public long getExpiration() { return c.getExpiration(); }
        @Override public long getLastModified() { return c.getLastModified(); }
        @Override public Object getContent() throws IOException { return c.getContent(); }
        @Override public Permission getPermission() throws IOException { return c.getPermission(); }
    }
}
