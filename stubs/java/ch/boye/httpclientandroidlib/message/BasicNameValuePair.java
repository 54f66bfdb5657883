package ch.boye.httpclientandroidlib.message;

import ch.boye.httpclientandroidlib.NameValuePair;

/**
 * Stand-in for ch.boye.httpclientandroidlib.message.BasicNameValuePair (not served): the served
 * org.apache.http pair, typed as this package's NameValuePair.
 */
public class BasicNameValuePair extends org.apache.http.message.BasicNameValuePair implements NameValuePair {

    public BasicNameValuePair(String name, String value) {
        super(name, value);
    }
}
