/*
 * Reads a notification's id, title, body, cover, publish date and read flag from JSON, all as
 * strings. Every field starts as an empty string, so an absent key gives empty text, never null.
 */
package ir.velvotia.tv3.entity;

import org.json.JSONObject;

/**
 * A notification sent to the user.
 */
public class NotificationEntity {
    private String Id = "";
    private String Title = "";
    private String Body = "";
    private String Cover = "";
    private String PublishDate = "";
    private String IsRead = "";

    public NotificationEntity(JSONObject jsonObject) {
        if (jsonObject.has("id"))
            Id = jsonObject.optString("id");
        if (jsonObject.has("title"))
            Title = jsonObject.optString("title");
        if (jsonObject.has("body"))
            Body = jsonObject.optString("body");
        if (jsonObject.has("cover"))
            Cover = jsonObject.optString("cover");
        if (jsonObject.has("publishDate"))
            PublishDate = jsonObject.optString("publishDate");
        // The read flag stays a string: a JSON true becomes "true" and an absent key gives "", so
        // callers compare text rather than test a boolean.
        if (jsonObject.has("isRead"))
            IsRead = jsonObject.optString("isRead");
    }

    public String getId() {
        return Id;
    }

    public String getTitle() {
        return Title;
    }

    public String getBody() {
        return Body;
    }

    public String getCover() {
        return Cover;
    }

    public String getPublishDate() {
        return PublishDate;
    }

    public String getIsRead() {
        return IsRead;
    }
}
