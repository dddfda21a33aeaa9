/*
 * Reads id, title, play times and thumbnail image from JSON through the setters, which callers can
 * also use to change the values later.
 */
package ir.velvotia.tv3.entity;

import org.json.JSONObject;

/**
 * Program of a home page group
 */
public class GroupProgramEntity {
    private String Id;
    private String Title;
    private String PlayTimes;
    private String ThumbnailImg;

    /**
     * An absent key leaves its field null; a present one is stored as text even when the JSON
     * holds a number.
     */
    public GroupProgramEntity(JSONObject jsonObject) {
        if (jsonObject.has("id"))
            setId(jsonObject.optString("id"));
        if (jsonObject.has("title"))
            setTitle(jsonObject.optString("title"));
        // Play times are kept as one string as optString renders them, not parsed into parts.
        if (jsonObject.has("playTimes"))
            setPlayTimes(jsonObject.optString("playTimes"));
        if (jsonObject.has("thumbnailImg"))
            setThumbnailImg(jsonObject.optString("thumbnailImg"));
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getPlayTimes() {
        return PlayTimes;
    }

    public void setPlayTimes(String playTimes) {
        PlayTimes = playTimes;
    }

    public String getThumbnailImg() {
        return ThumbnailImg;
    }

    public void setThumbnailImg(String thumbnailImg) {
        ThumbnailImg = thumbnailImg;
    }
}
