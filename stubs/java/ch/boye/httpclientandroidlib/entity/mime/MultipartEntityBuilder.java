package ch.boye.httpclientandroidlib.entity.mime;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.content.ContentBody;

/**
 * Stand-in for ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder (not served): hands on to the
 * served httpmime builder.
 */
public class MultipartEntityBuilder {

    private final org.apache.http.entity.mime.MultipartEntityBuilder builder =
            org.apache.http.entity.mime.MultipartEntityBuilder.create();

    public static MultipartEntityBuilder create() {
        return new MultipartEntityBuilder();
    }

    public MultipartEntityBuilder setMode(org.apache.http.entity.mime.HttpMultipartMode mode) {
        builder.setMode(mode);
        return this;
    }

    public MultipartEntityBuilder addPart(String name, ContentBody body) {
        builder.addPart(name, body);
        return this;
    }

    /**
     * Returns org.apache.http's HttpEntity, where the library returns its own
     * ch.boye.httpclientandroidlib one.
     */
    public HttpEntity build() {
        return builder.build();
    }
}
