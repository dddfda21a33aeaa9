/*
 * Holds one news item read from JSON: id, date, title, summary, image and HTML text. Each is set
 * through its setter only when its key is present.
 */
package ir.velvotia.tv3.entity;

import org.json.JSONObject;

/**
 * News Entity Class
 */
public class NewsEntity {
    private String Id;
    private String Date;
    private String Title;
    private String Summery;
    private String Image;
    private String Text;

    public NewsEntity(JSONObject jsonObject) {
        if (jsonObject.has("id"))
            setId(jsonObject.optString("id"));
        // The date stays a raw string; NewsDetailActivity cuts it at T and parses the date part
        // itself.
        if (jsonObject.has("date"))
            setDate(jsonObject.optString("date"));
        if (jsonObject.has("title"))
            setTitle(jsonObject.optString("title"));
        // The key is spelled summery, matching getSummery; the key and the JSON must agree or the
        // summary stays null.
        if (jsonObject.has("summery"))
            setSummery(jsonObject.optString("summery"));
        if (jsonObject.has("image"))
            setImage(jsonObject.optString("image"));
        // Text holds HTML, which NewsDetailActivity renders through Html.fromHtml.
        if (jsonObject.has("text"))
            setText(jsonObject.optString("text"));
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getSummery() {
        return Summery;
    }

    public void setSummery(String summery) {
        Summery = summery;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }
}
