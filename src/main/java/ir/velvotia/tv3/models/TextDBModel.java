package ir.velvotia.tv3.models;

/**
 * A text of a program's gallery, as kept in the local database.
 */
public class TextDBModel {
    private int id = 0;
    private String title = null;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
