package testsupport;

import app.config.Backend;
import backend.BackendServer;

/** Starts the replacement backend of stubs/server once and points the app at it. */
public final class TestBackend {

    private static String url;

    private TestBackend() {
    }

    public static synchronized String start() throws Exception {
        if (url == null) {
            url = "http://127.0.0.1:" + BackendServer.start(0);
        }
        System.setProperty(Backend.PROPERTY, url);
        return url;
    }
}
