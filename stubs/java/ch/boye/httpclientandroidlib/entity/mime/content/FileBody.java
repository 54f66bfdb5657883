package ch.boye.httpclientandroidlib.entity.mime.content;

import java.io.File;

/**
 * Stand-in for ch.boye.httpclientandroidlib.entity.mime.content.FileBody (not served): the served httpmime file part.
 */
public class FileBody extends org.apache.http.entity.mime.content.FileBody {

    public FileBody(File file) {
        super(file);
    }
}
