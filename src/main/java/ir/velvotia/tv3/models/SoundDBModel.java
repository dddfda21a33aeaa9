/*
 * Plain mutable record of one sound row, set and read back through paired getters and setters that
 * check nothing.
 */
package ir.velvotia.tv3.models;

/**
 * A sound of a program's gallery, as kept in the local database.
 */
public class SoundDBModel {
    /**
     * Fields start at 0 and null, so an object whose setters were never called reads as id 0 with
     * no sound or caption.
     */
    private int id = 0;
    private int gallery_id = 0;
    private String sound = null;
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

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
