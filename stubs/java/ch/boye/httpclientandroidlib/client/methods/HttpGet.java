package ch.boye.httpclientandroidlib.client.methods;

/**
 * Stand-in for ch.boye.httpclientandroidlib.client.methods.HttpGet (not served): the served org.apache.http GET.
 */
public class HttpGet extends org.apache.http.client.methods.HttpGet {

    public HttpGet() {
    }

    public HttpGet(String uri) {
        super(uri);
    }
}
