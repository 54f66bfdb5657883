package ch.boye.httpclientandroidlib.entity.mime.content;

import org.apache.http.entity.ContentType;

/**
 * Stand-in for ch.boye.httpclientandroidlib.entity.mime.content.StringBody (not served): the served httpmime
 * text part.
 */
public class StringBody extends org.apache.http.entity.mime.content.StringBody {

    public StringBody(String text, ContentType contentType) {
        super(text, contentType);
    }
}
