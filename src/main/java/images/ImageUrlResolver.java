/*
 * Maps server image paths to absolute URLs. A null or empty path gives an empty string, an http or
 * https URL passes through unchanged, and anything else is joined to CDN_BASE. Magazine images use
 * a separate base keyed by id.
 */
package images;

import android.content.Context;

// Turns the image paths the server sends into full image URLs.
public class ImageUrlResolver {

    private static final String CDN_BASE = "https://cdn.media.example/";
    private static final String MAGAZINE_IMAGE_BASE = "https://images.example/static/mag/";

    private final Context context;

    public ImageUrlResolver(Context context) {
        this.context = context;
    }

    public String resolve(String path) {
        if (path == null || path.equals("")) {
            return "";
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // One leading slash is dropped so the base's trailing slash is not doubled: "/a/b.jpg"
        // becomes CDN_BASE followed by "a/b.jpg".
        return CDN_BASE + (path.startsWith("/") ? path.substring(1) : path);
    }

    public String resolveImagePath(String path) {
        return resolve(path);
    }

    public String resolveMagazineImage(String magazineId) {
        return MAGAZINE_IMAGE_BASE + magazineId;
    }
}
