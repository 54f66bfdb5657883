package ch.boye.httpclientandroidlib;

import org.apache.http.message.BasicHeader;

/**
 * Stand-in for ch.boye.httpclientandroidlib.Header (not served): a response header of the served
 * org.apache.http client (getName, getValue).
 */
public class Header extends BasicHeader {

    public Header(String name, String value) {
        super(name, value);
    }
}
