package ch.boye.httpclientandroidlib;

import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;

/**
 * Stand-in for ch.boye.httpclientandroidlib.HttpResponse (HttpClient 4.3 repackaged for Android, not served):
 * the response of the served org.apache.http client, with the members the code reads.
 */
public class HttpResponse {

    private final org.apache.http.HttpResponse response;

    public HttpResponse(org.apache.http.HttpResponse response) {
        this.response = response;
    }

    public StatusLine getStatusLine() {
        return response.getStatusLine();
    }

    public HttpEntity getEntity() {
        return response.getEntity();
    }

    public Header[] getAllHeaders() {
        org.apache.http.Header[] all = response.getAllHeaders();
        Header[] headers = new Header[all.length];
        for (int i = 0; i < all.length; i++)
            headers[i] = new Header(all[i].getName(), all[i].getValue());
        return headers;
    }
}
