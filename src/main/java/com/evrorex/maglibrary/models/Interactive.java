/*
 * Mutable record of ten strings describing an interactive item, from ids such as interid, campid
 * and aid to type, title, path, thumb, page, pread and adafter, each with a getter and setter.
 * Nothing here validates or links them. page and adafter are text, so a caller using them as page
 * numbers must parse them, since "12" sorts before "9" as a string; null means the field was never
 * set.
 */
package com.evrorex.maglibrary.models;

public class Interactive {

    private String interid;
    private String campid;
    private String aid;
    private String type;
    private String title;
    private String path;
    private String thumb;
    private String page;
    private String pread;
    private String adafter;

    public String getInterid() {
        return interid;
    }

    public void setInterid(String interid) {
        this.interid = interid;
    }

    public String getCampid() {
        return campid;
    }

    public void setCampid(String campid) {
        this.campid = campid;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getPread() {
        return pread;
    }

    public void setPread(String pread) {
        this.pread = pread;
    }

    public String getAdafter() {
        return adafter;
    }

    public void setAdafter(String adafter) {
        this.adafter = adafter;
    }
}
