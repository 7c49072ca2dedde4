/*
 * Decides whether a request sends a body, then passes it down the chain. Any method other than GET
 * gets doOutput true, which goes to the options' prepare step along with the client, and proceed
 * then runs with the options' timeout.
 */
package app.core;

import java.io.IOException;

public final class NetworkInterceptor implements Interceptor {
    private HttpClient client;

    public NetworkInterceptor(HttpClient client) {
        this.client = client;
    }

    @Override
    public final ConnectionStatus intercept(Interceptor.Chain chain) throws IOException {
        Interceptor.Chain realChain = (Interceptor.Chain) chain;

        Request request = realChain.request;
        CallOptions options = realChain.options;

        boolean doOutput = !request.method.equals("GET");

        return realChain.proceed(request, options, options.prepare(this.client, chain, doOutput), options.getTimeout());
    }
}
