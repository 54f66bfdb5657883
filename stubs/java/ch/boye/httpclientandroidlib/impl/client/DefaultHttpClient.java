package ch.boye.httpclientandroidlib.impl.client;

import ch.boye.httpclientandroidlib.client.HttpClient;

/**
 * Stand-in for ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient (not served): the served
 * org.apache.http DefaultHttpClient.
 */
public class DefaultHttpClient extends HttpClient {

    @SuppressWarnings("deprecation")
    public DefaultHttpClient() {
        super(new org.apache.http.impl.client.DefaultHttpClient());
    }
}
