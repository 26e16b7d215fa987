package app.config;

/**
 * The one switch that points the app at another backend: when the system property
 * "maglibrary.backend" is set (e.g. http://127.0.0.1:8080), every backend URL the code builds
 * through url() keeps its path but takes that scheme and host. Unset, URLs stand as written.
 */
public class Backend {

    public static final String PROPERTY = "maglibrary.backend";

    public static String url(String url) {
        String backend = System.getProperty(PROPERTY);
        if (backend == null || backend.isEmpty()) {
            return url;
        }
        if (backend.endsWith("/")) {
            backend = backend.substring(0, backend.length() - 1);
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        return pathStart < 0 ? backend : backend + url.substring(pathStart);
    }
}
