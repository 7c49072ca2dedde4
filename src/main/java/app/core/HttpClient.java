/*
 * Holds the fixed configuration of an HTTP client, copied from a Builder. Protocols, connection
 * specs, interceptors, socket factories, authenticators, redirect flags and timeouts are taken
 * from it. The constructor fills any missing TLS setup from the platform when some connection spec
 * needs TLS. It then rebinds the certificate pinner to the resulting chain cleaner and rejects
 * null interceptors. Builder supplies the defaults, or it can copy an existing client so a variant
 * can be built from it.
 */
package app.core;

import java.net.Proxy;
import java.net.ProxySelector;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpClient implements Cloneable {

    /**
     * Default protocol order is HTTP_2 first, then HTTP_1_1.
     */
    static final List<Protocol> protocols2 = Dispatcher.immutableList(
            new Protocol[] { Protocol.HTTP_2, Protocol.HTTP_1_1 });
    /**
     * Default connection specs are MODERN_TLS and CLEARTEXT; any spec with tls set makes the
     * constructor build a TLS socket factory when none was supplied.
     */
    static final List<ConnectionSpec> connectionSpecs = Dispatcher.immutableList(new ConnectionSpec[] { ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT });

    static {
        // Runs once when the class is first loaded, so the bridge instance is set before any
        // client is constructed.
        InternalConnectionBridge.instance = new ConnectionProvider();
    }

    final TaskDispatcher dispatcher;
    /**
     * Null when no explicit proxy was set on the builder; proxySelector is then the source of
     * proxies.
     */
    @Nullable public final Proxy proxy;
    public final List<Protocol> protocols;
    public final List<ConnectionSpec> connectionSpecs2;
    final List<Interceptor> interceptors;
    final List<Interceptor> networkInterceptors;
    final ServiceLocator.Binding dns;
    public final ProxySelector proxySelector;
    public final ItemSource cookieJar;
    @Nullable final StreamCloser cache;
    @Nullable final ActionBarCompat.ActionBarItem internalCache;
    public final SocketFactory socketFactory;
    /**
     * Either the builder's factory, a platform-built one, or null when no spec uses TLS and none
     * was given.
     */
    public final SSLSocketFactory sslSocketFactory;
    /**
     * Kept in step with sslSocketFactory: both come from the builder or both from the same
     * platform trust manager.
     */
    final CertificateChainCleaner certificateChainCleaner;
    public final HostnameVerifier hostnameVerifier;
    public final CertificatePinner certificatePinner;
    public final AdConstants proxyAuthenticator;
    final AdConstants authenticator;
    public final RequestAddress connectionPool;
    public final DnsResolver routeDatabase;
    public final boolean followRedirects;
    public final boolean followSslRedirects;
    public final boolean retryOnConnectionFailure;
    /**
     * These timeouts are copied unchanged from the builder, which defaults them to 0, 10000, 10000
     * and 10000.
     */
    final int callTimeout;
    final  int connectTimeout;
    final  int readTimeout;
    final  int writeTimeout;
    public final int pingInterval;

    public HttpClient() {
        this(new Builder());
    }

    public HttpClient(Builder builder) {
        this.dispatcher = builder.dispatcher;
        this.proxy = builder.proxy;
        this.protocols = builder.protocols;
        this.connectionSpecs2 = builder.connectionSpecs;
        // Interceptor lists are passed through Dispatcher.immutableList rather than kept as the
        // builder's own lists, so later builder edits do not change this client.
        this.interceptors = Dispatcher.immutableList(builder.interceptors);
        this.networkInterceptors = Dispatcher.immutableList(builder.networkInterceptors);
        this.dns = builder.dns;
        this.proxySelector = builder.proxySelector;
        this.cookieJar = builder.cookieJar;
        this.cache = builder.cache;
        this.internalCache = builder.internalCache;
        this.socketFactory = builder.socketFactory;

        // True if at least one connection spec has tls set; an empty spec list leaves it false.
        boolean isTLS = false;
        for (ConnectionSpec spec : this.connectionSpecs2) {
            isTLS = isTLS || spec.tls;
        }

        // A supplied factory is used with the supplied cleaner, and with no TLS spec the builder
        // values (possibly null) are kept.
        if (builder.sslSocketFactory != null || !isTLS) {
            this.sslSocketFactory = builder.sslSocketFactory;
            this.certificateChainCleaner = builder.certificateChainCleaner;
        } else {
            // Factory and cleaner come from the same platform trust manager so the chains the
            // cleaner builds match what the factory trusts.
            X509TrustManager trustManager = Dispatcher.platformTrustManager();
            this.sslSocketFactory = newSslSocketFactory(trustManager);
            this.certificateChainCleaner =
                    Platform.get().buildCertificateChainCleaner(trustManager);
        }

        if (this.sslSocketFactory != null) {
            // Platform tweaks are applied to whichever factory was chosen, builder-supplied or
            // not, but skipped when there is none.
            Platform.get().configureSocketFactory(this.sslSocketFactory);
        }

        this.hostnameVerifier = builder.hostnameVerifier;
        // The builder's pinner is reused when its cleaner already equals this client's; otherwise
        // a new pinner with the same pins is bound to this client's cleaner.
        this.certificatePinner = Dispatcher.equal(
                builder.certificatePinner.cleaner, this.certificateChainCleaner)
                ? builder.certificatePinner
                : new CertificatePinner(builder.certificatePinner.pins, this.certificateChainCleaner);
        this.proxyAuthenticator = builder.proxyAuthenticator;
        this.authenticator = builder.authenticator;
        this.connectionPool = builder.connectionPool;
        this.routeDatabase = builder.routeDatabase;
        this.followRedirects = builder.followRedirects;
        this.followSslRedirects = builder.followSslRedirects;
        this.retryOnConnectionFailure = builder.retryOnConnectionFailure;
        this.callTimeout = builder.callTimeout;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.writeTimeout = builder.writeTimeout;
        this.pingInterval = builder.pingInterval;

        // Checked after every field is set; a null entry aborts construction with the full list in
        // the message.
        if (this.interceptors.contains(null)) {
            throw new IllegalStateException("Null interceptor: " + this.interceptors);
        }
        if (this.networkInterceptors.contains(null)) {
            throw new IllegalStateException("Null network interceptor: " + this.networkInterceptors);
        }
    }

    /**
     * Builds a TLS socket factory that trusts only the given manager; the null arguments leave key
     * managers unset and let SSLContext use its default random source.
     */
    private static SSLSocketFactory newSslSocketFactory(X509TrustManager trustManager) {
        try {
            SSLContext sslContext = Platform.get().newSslContext();
            sslContext.init(null, new TrustManager[] { trustManager }, null);
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // A security exception here is turned into an unchecked error from
            // Dispatcher.assertionError, so construction fails instead of running without TLS.
            throw Dispatcher.assertionError("No System TLS", e);
        }
    }

    /**
     * Mutable settings read by the HttpClient constructor; unset sslSocketFactory and
     * certificateChainCleaner make the client derive them when TLS is needed.
     */
    public static final class Builder {
        @Nullable Proxy proxy;
        List<Protocol> protocols;
        List<ConnectionSpec> connectionSpecs;
        /**
         * Raw lists of Interceptor objects; the client rejects any null element when built.
         */
        final ArrayList interceptors;
        final ArrayList networkInterceptors;
        TaskDispatcher dispatcher;
        ServiceLocator.Binding dns;
        ProxySelector proxySelector;
        ItemSource cookieJar;
        @Nullable StreamCloser cache;
        @Nullable ActionBarCompat.ActionBarItem internalCache;
        SocketFactory socketFactory;
        @Nullable SSLSocketFactory sslSocketFactory;
        @Nullable CertificateChainCleaner certificateChainCleaner;
        HostnameVerifier hostnameVerifier;
        CertificatePinner certificatePinner;
        AdConstants proxyAuthenticator;
        AdConstants authenticator;
        RequestAddress connectionPool;
        DnsResolver routeDatabase;
        boolean followRedirects;
        boolean followSslRedirects;
        boolean retryOnConnectionFailure;
        /**
         * Only the call timeout is public; the other timeouts are package-visible.
         */
        public  int callTimeout;
        int connectTimeout;
        int readTimeout;
        int writeTimeout;
        int pingInterval;

        /**
         * Fresh defaults: a new dispatcher and connection pool per builder, the shared default
         * protocol and spec lists, a 10000 value for connect, read and write timeouts, and 0 for
         * call timeout and ping interval.
         */
        public Builder() {
            this.interceptors = new ArrayList();
            this.networkInterceptors = new ArrayList();
            this.dispatcher = new TaskDispatcher();
            this.protocols = HttpClient.protocols2;
            this.connectionSpecs = HttpClient.connectionSpecs;
            this.dns = ServiceLocator.createBinding(ServiceLocator.INSTANCE);
            this.proxySelector = ProxySelector.getDefault();
            // ProxySelector.getDefault can return null, so a no-proxy selector is used instead to
            // keep the field non-null.
            if (this.proxySelector == null) {
                this.proxySelector = new NoProxySelector();
            }
            this.cookieJar = ItemSource.EMPTY;
            this.socketFactory = SocketFactory.getDefault();
            this.hostnameVerifier = CertHostnameVerifier.INSTANCE;
            this.certificatePinner = CertificatePinner.DEFAULT;
            this.proxyAuthenticator = AdConstants.DEFAULTS;
            this.authenticator = AdConstants.DEFAULTS;
            this.connectionPool = new RequestAddress();
            this.routeDatabase = DnsResolver.SYSTEM;
            this.followRedirects = true;
            this.followSslRedirects = true;
            this.retryOnConnectionFailure = true;
            this.callTimeout = 0;
            this.connectTimeout = 10000;
            this.readTimeout = 10000;
            this.writeTimeout = 10000;
            this.pingInterval = 0;
        }

        /**
         * Copies every setting from an existing client; interceptors go into new lists, while
         * other objects such as the dispatcher and connection pool are shared by reference.
         */
        public Builder(HttpClient okHttpClient) {
            this.interceptors = new ArrayList();
            this.networkInterceptors = new ArrayList();
            this.dispatcher   = okHttpClient.dispatcher;
            this.proxy = okHttpClient.proxy;
            this.protocols = okHttpClient.protocols;
            this.connectionSpecs = okHttpClient.connectionSpecs2;
            this.interceptors.addAll(okHttpClient.interceptors);
            this.networkInterceptors.addAll(okHttpClient.networkInterceptors);
            this.dns = okHttpClient.dns;
            this.proxySelector = okHttpClient.proxySelector;
            this.cookieJar = okHttpClient.cookieJar;
            this.internalCache = okHttpClient.internalCache;
            this.cache = okHttpClient.cache;
            this.socketFactory = okHttpClient.socketFactory;
            this.sslSocketFactory = okHttpClient.sslSocketFactory;
            this.certificateChainCleaner = okHttpClient.certificateChainCleaner;
            this.hostnameVerifier = okHttpClient.hostnameVerifier;
            this.certificatePinner = okHttpClient.certificatePinner;
            this.proxyAuthenticator = okHttpClient.proxyAuthenticator;
            this.authenticator = okHttpClient.authenticator;
            this.connectionPool = okHttpClient.connectionPool;
            this.routeDatabase = okHttpClient.routeDatabase;
            this.followRedirects = okHttpClient.followRedirects;
            this.followSslRedirects = okHttpClient.followSslRedirects;
            this.retryOnConnectionFailure = okHttpClient.retryOnConnectionFailure;
            this.callTimeout = okHttpClient.callTimeout;
            this.connectTimeout = okHttpClient.connectTimeout;
            this.readTimeout = okHttpClient.readTimeout;
            this.writeTimeout = okHttpClient.writeTimeout;
            this.pingInterval = okHttpClient.pingInterval;
        }
    }
}
