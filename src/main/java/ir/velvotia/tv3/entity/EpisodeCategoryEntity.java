/*
 * Reads id, title and image from one JSON object; an absent key leaves its field null, not an
 * empty string.
 */
package ir.velvotia.tv3.entity;

import org.json.JSONObject;

/**
 * Episode category of a program.
 */
public class EpisodeCategoryEntity {
    private String Id;
    private String Title;
    private String Image;

    public EpisodeCategoryEntity(JSONObject jsonObject) {
        // optString stores non-string values, such as a numeric id, as their text.
        if (jsonObject.has("id"))
            Id = jsonObject.optString("id");
        if (jsonObject.has("title"))
            Title = jsonObject.optString("title");
        if (jsonObject.has("image"))
            Image = jsonObject.optString("image");
    }

    public String getId() {
        return Id;
    }

    public String getTitle() {
        return Title;
    }

    public String getImage() {
        return Image;
    }
}
