/*
 * Category with an id and a title. It is either read from JSON, where a missing key leaves the
 * field null, or built empty and filled through the setters.
 */
package ir.velvotia.tv3.entity;

import org.json.JSONObject;

/**
 * Program category of the archive filter.
 */
public class CategoryEntity {
    private String ID;
    private String Title;

    /**
     * Leaves both fields null until the setters are called.
     */
    public CategoryEntity() {
    }

    public CategoryEntity(JSONObject jsonObject) {
        if (jsonObject.has("id"))
            setID(jsonObject.optString("id"));
        if (jsonObject.has("title"))
            setTitle(jsonObject.optString("title"));
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }
}
