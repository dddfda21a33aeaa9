/*
 * Plain mutable record of one image row, set and read back through paired getters and setters that
 * check nothing.
 */
package ir.velvotia.tv3.models;

/**
 * An image of a program's gallery, as kept in the local database.
 */
public class ImageDBModel {
    /**
     * Fields start at 0 and null, so an object whose setters were never called reads as id 0 with
     * no image or caption.
     */
    private int id = 0;
    private int gallery_id = 0;
    private String image = null;
    private String caption = null;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
