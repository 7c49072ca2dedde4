/*
 * Declares abstract hooks for connection, TLS, header-line and route handling, with no
 * implementation in this class.
 */
package app.core;

import java.io.IOException;
import java.net.Socket;

import javax.annotation.Nullable;
import javax.net.ssl.SSLSocket;

public abstract class InternalConnectionBridge {
    /**
     * Typed as ConnectionProvider rather than this class, and null until assigned.
     */
    public static ConnectionProvider instance;
    @Nullable
    public abstract IOException recordFailure(ConnectionCall call, @Nullable IOException e);
    public abstract void applyTlsConfig(ConnectionSpec connectionSpec, SSLSocket sslSocket, boolean isFallback);
    public abstract void addLine(Headers.HeadersBuilder builder, String line);
    public abstract void addLineWithValue(Headers.HeadersBuilder builder, String line, String value);
    public abstract Socket openSocket(RequestAddress connectionPool, Address address, CallOptions callOptions);
    public abstract boolean sameAddress(Address a, Address b);
    public abstract boolean canReuseConnection(RequestAddress requestAddress, Connection connection);
    public abstract RouteDatabase getRouteDatabase(RequestAddress connectionPool);
    public abstract int getStatusCode(ConnectionStatus.StatusValue type);
    public abstract void setConnectionOwner(RequestAddress r, Connection c);
    public abstract Connection acquireConnection(RequestAddress connectionPool, Address address, CallOptions streamAllocation, ConnectionEvents route);
}
