package ch.boye.httpclientandroidlib.entity;

/**
 * Stand-in for ch.boye.httpclientandroidlib.entity.ContentType (not served): makes the served org.apache.http
 * ContentType, which this package's StringBody takes.
 */
public final class ContentType {

    private ContentType() {
    }

    public static org.apache.http.entity.ContentType create(String mimeType, String charset) {
        return org.apache.http.entity.ContentType.create(mimeType, charset);
    }
}
