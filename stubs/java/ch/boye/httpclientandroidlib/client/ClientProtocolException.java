package ch.boye.httpclientandroidlib.client;

import java.io.IOException;

/**
 * Stand-in for ch.boye.httpclientandroidlib.client.ClientProtocolException (not served): an HTTP protocol
 * error of the served org.apache.http client.
 */
public class ClientProtocolException extends IOException {

    public ClientProtocolException(Throwable cause) {
        super(cause);
    }
}
