package content;

// A library resource queued for download: its id and file URL.
public class ContentResource {

    private String resourceId;
    private String url;

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
