package ch.boye.httpclientandroidlib.impl.client;

import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.config.SocketConfig;

/**
 * Stand-in for ch.boye.httpclientandroidlib.impl.client.HttpClientBuilder (not served): builds a client on the
 * served org.apache.http HttpClientBuilder.
 */
public class HttpClientBuilder {

    private final org.apache.http.impl.client.HttpClientBuilder builder =
            org.apache.http.impl.client.HttpClientBuilder.create();

    public static HttpClientBuilder create() {
        return new HttpClientBuilder();
    }

    public HttpClientBuilder setDefaultRequestConfig(RequestConfig config) {
        builder.setDefaultRequestConfig(config.config);
        return this;
    }

    public HttpClientBuilder setDefaultSocketConfig(SocketConfig config) {
        builder.setDefaultSocketConfig(config.config);
        return this;
    }

    /**
     * The library's build returns CloseableHttpClient; this stub returns its HttpClient class
     * around the org.apache.http client.
     */
    public HttpClient build() {
        return new HttpClient(builder.build());
    }
}
