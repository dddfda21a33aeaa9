/*
 * Reads id, title, kind and thumbnail image from one JSON object into fields that have only
 * getters.
 */
package ir.velvotia.tv3.entity;

import org.json.JSONObject;

/**
 * Program of the archive list.
 */
public class ArchiveEntity {
    private String ID;
    private String Title;
    private String Kind;
    private String ThumbnailImg;

    public ArchiveEntity(JSONObject jsonObject) {
        // The has check keeps a missing key as null, where optString alone would give an empty
        // string. Values of other JSON types are stored as their text.
        if (jsonObject.has("id"))
            ID = jsonObject.optString("id");
        if (jsonObject.has("title"))
            Title = jsonObject.optString("title");
        if (jsonObject.has("kind"))
            Kind = jsonObject.optString("kind");
        if (jsonObject.has("thumbnailImg"))
            ThumbnailImg = jsonObject.optString("thumbnailImg");
    }

    public String getID() {
        return ID;
    }

    public String getTitle() {
        return Title;
    }

    public String getKind() {
        return Kind;
    }

    public String getThumbnailImg() {
        return ThumbnailImg;
    }
}
