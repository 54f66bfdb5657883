package ch.boye.httpclientandroidlib;

/**
 * Stand-in for ch.boye.httpclientandroidlib.NameValuePair (not served): a form field name and value.
 */
public interface NameValuePair {

    String getName();

    String getValue();
}
