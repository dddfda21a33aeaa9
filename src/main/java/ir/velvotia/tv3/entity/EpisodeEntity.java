/*
 * Holds one episode parsed from a JSON object into four string fields with getters and setters;
 * the key names, including contentLenght, must match the JSON exactly.
 */
package ir.velvotia.tv3.entity;

import org.json.JSONObject;

/**
 * Episodes Entity Class
 */
public class EpisodeEntity {
    private String ContentLenght;
    private String Title;
    private String PosterImage;
    private String VideoLink;

    public EpisodeEntity() {
    }

    /**
     * Keys are read in order inside one try block. If getString throws, fields read earlier keep
     * their values, later ones stay null, and the error is only printed. The has checks skip
     * absent keys, which leaves those fields null.
     */
    public EpisodeEntity(JSONObject jsonObject) {
        try {
            if (jsonObject.has("contentLenght"))
                setContentLenght(jsonObject.getString("contentLenght"));

            if (jsonObject.has("title"))
                setTitle(jsonObject.getString("title"));

            if (jsonObject.has("posterImage"))
                setPosterImage(jsonObject.getString("posterImage"));

            if (jsonObject.has("videoLink"))
                setVideoLink(jsonObject.getString("videoLink"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getContentLenght() {
        return ContentLenght;
    }

    public void setContentLenght(String contentLenght) {
        ContentLenght = contentLenght;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getPosterImage() {
        return PosterImage;
    }

    public void setPosterImage(String posterImage) {
        PosterImage = posterImage;
    }

    public String getVideoLink() {
        return VideoLink;
    }

    public void setVideoLink(String videoLink) {
        VideoLink = videoLink;
    }
}
