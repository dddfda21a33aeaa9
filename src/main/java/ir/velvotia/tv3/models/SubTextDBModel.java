/*
 * Holds one sub-text post: a numeric ID and strings for type, modification time, title, content
 * and date, which start at 0 and null. The fields run parallel to the SubTexts table's columns,
 * but their names carry a "post_" prefix the columns mostly lack (post_type against column
 * "type"). Code that copies between them must therefore pair each field with its column
 * explicitly.
 */
package ir.velvotia.tv3.models;

public class SubTextDBModel {
    private int ID = 0;
    private String post_type = null;
    private String post_modified = null;
    private String post_title = null;
    private String post_content = null;
    private String post_date = null;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getPost_type() {
        return post_type;
    }

    public void setPost_type(String post_type) {
        this.post_type = post_type;
    }

    public String getPost_modified() {
        return post_modified;
    }

    public void setPost_modified(String post_modified) {
        this.post_modified = post_modified;
    }

    public String getPost_title() {
        return post_title;
    }

    public void setPost_title(String post_title) {
        this.post_title = post_title;
    }

    public String getPost_content() {
        return post_content;
    }

    public void setPost_content(String post_content) {
        this.post_content = post_content;
    }

    public String getPost_date() {
        return post_date;
    }

    public void setPost_date(String post_date) {
        this.post_date = post_date;
    }
}
