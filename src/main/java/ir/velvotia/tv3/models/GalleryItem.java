/*
 * Holds one gallery row of a program as read from the galleries table: the row id, owning program
 * id, gallery id, gallery kind and title. VideoFragment keeps a list of these as its group rows.
 * Numbers start at 0 and strings at null until set.
 */
package ir.velvotia.tv3.models;

public class GalleryItem {
    private int id = 0;
    private int program_id = 0;
    private int gallery_id = 0;
    /**
     * Holds the kind string read from the type_gallery column, as given.
     */
    private String type_gallery = null;
    private String gallery_text = null;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProgram_id() {
        return program_id;
    }

    public void setProgram_id(int program_id) {
        this.program_id = program_id;
    }

    public int getGallery_id() {
        return gallery_id;
    }

    public void setGallery_id(int gallery_id) {
        this.gallery_id = gallery_id;
    }

    public String getType_gallery() {
        return type_gallery;
    }

    public void setType_gallery(String type_gallery) {
        this.type_gallery = type_gallery;
    }

    public String getGallery_text() {
        return gallery_text;
    }

    public void setGallery_text(String gallery_text) {
        this.gallery_text = gallery_text;
    }
}
