/*
 * Wraps one related program read from a server JSON object: the constructor copies the id, title
 * and thumbnailImg keys once into fields, and the getters only read them back.
 */
package ir.velvotia.tv3.entity;

import org.json.JSONObject;

/**
 * Program related to the one shown.
 */
public class RelatedProgramEntity {
    private String Id;
    private String Title;
    private String ThumbnailImg;

    /**
     * A key missing from the object leaves its field null.
     */
    public RelatedProgramEntity(JSONObject jsonObject) {
        if (jsonObject.has("id"))
            Id = jsonObject.optString("id");
        if (jsonObject.has("title"))
            Title = jsonObject.optString("title");
        if (jsonObject.has("thumbnailImg"))
            ThumbnailImg = jsonObject.optString("thumbnailImg");
    }

    public String getId() {
        return Id;
    }

    public String getTitle() {
        return Title;
    }

    public String getThumbnailImg() {
        return ThumbnailImg;
    }
}
