/*
 * Passes each request to a wrapped org.apache.http client, rewrapping its responses and protocol
 * errors.
 */
package ch.boye.httpclientandroidlib.client;

import ch.boye.httpclientandroidlib.HttpResponse;

import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;

/**
 * Stand-in for ch.boye.httpclientandroidlib.client.HttpClient (not served): hands each request on to a
 * served org.apache.http client.
 */
public class HttpClient {

    private final org.apache.http.client.HttpClient client;

    public HttpClient(org.apache.http.client.HttpClient client) {
        this.client = client;
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        try {
            return new HttpResponse(client.execute(request));
        } catch (org.apache.http.client.ClientProtocolException e) {
            throw new ClientProtocolException(e);
        }
    }

    @SuppressWarnings("deprecation")
    public org.apache.http.conn.ClientConnectionManager getConnectionManager() {
        return client.getConnectionManager();
    }
}
