/*
 * Holds one video of a gallery: its id, gallery id, file link, caption and preview image link. In
 * VideoFragment, id -1 marks a placeholder child, and a null file makes a click on that child do
 * nothing. Numbers start at 0 and strings at null.
 */
package ir.velvotia.tv3.models;

public class VideoDBModel {
    private int id = 0;
    private int gallery_id = 0;
    private String file = null;
    private String caption = null;
    private String preview = null;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGallery_id() {
        return gallery_id;
    }

    public void setGallery_id(int gallery_id) {
        this.gallery_id = gallery_id;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }
}
