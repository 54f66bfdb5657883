package ch.boye.httpclientandroidlib.entity.mime;

/**
 * Stand-in for ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode (not served): the served httpmime
 * mode, which this package's MultipartEntityBuilder takes.
 */
public final class HttpMultipartMode {

    public static final org.apache.http.entity.mime.HttpMultipartMode BROWSER_COMPATIBLE =
            org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE;

    private HttpMultipartMode() {
    }
}
