package ch.boye.httpclientandroidlib.client.methods;

/**
 * Stand-in for ch.boye.httpclientandroidlib.client.methods.HttpPost (not served): the served org.apache.http POST.
 */
public class HttpPost extends org.apache.http.client.methods.HttpPost {

    public HttpPost(String uri) {
        super(uri);
    }
}
