/*
 * Opens a stream for one file and keeps the stream and its connection in fields, so that close can
 * release them. Each openStream call first closes whatever the previous call opened, so an
 * instance holds at most one open source. getContentLength reports the size of the source opened
 * last.
 */
package tracking;

import android.content.Context;

import com.evrorex.maglibrary.utils.EvrorexApp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Opens an issue file of a storage bucket: the copy kept under the storage root
// (<root>/<bucket>/<file name>) when there is one, otherwise the file at its URL.
public class PageSource {

    private final Context context;
    private InputStream stream;
    private HttpURLConnection connection;
    private long contentLength;

    public PageSource(Context context) {
        this.context = context;
    }

    public InputStream openStream(String bucket, String url) throws IOException {
        // Releases the previous stream and connection before the fields are overwritten.
        close();
        String name = url.substring(url.lastIndexOf('/') + 1);
        File local = new File(EvrorexApp.basePath + "/" + bucket, name);
        // isFile is false for a missing path and for a directory, and both go to the network.
        if (local.isFile()) {
            contentLength = local.length();
            stream = new BufferedInputStream(new FileInputStream(local));
        } else {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.connect();
            // HttpURLConnection reports -1 when the server sends no length, and that -1 is stored
            // as it is.
            contentLength = connection.getContentLength();
            stream = new BufferedInputStream(connection.getInputStream());
        }
        return stream;
    }

    public InputStream openPageStream(String bucket, String url) throws IOException {
        return openStream(bucket, url);
    }

    public long getContentLength() {
        return contentLength;
    }

    /**
     * Can be called with nothing open. A failure while closing the stream is ignored, so the
     * connection is still disconnected and both fields are cleared.
     */
    public void close() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException ignored) {
        }
        if (connection != null) {
            connection.disconnect();
        }
        stream = null;
        connection = null;
    }
}
