/*
 * Holds one quiz result read from a JSON object: the constructor copies up to five string keys
 * into fields once, and the getters return them unchanged.
 */
package ir.velvotia.tv3.entity;

import org.json.JSONObject;

/**
 * A quiz the user took, with the points earned and the total points.
 */
public class UserQuizEntity {
    /**
     * Every field starts as an empty string, so a key missing from the JSON still gives its getter
     * a non-null value.
     */
    private String Title = "";
    private String Summary = "";
    private String Point = "";
    private String TotalPoint = "";
    private String Logo = "";

    /**
     * Points are read with optString, so a numeric JSON value is kept as its text and must be
     * parsed before any arithmetic.
     */
    public UserQuizEntity(JSONObject jsonObject) {
        if (jsonObject.has("title"))
            Title = jsonObject.optString("title");
        if (jsonObject.has("summary"))
            Summary = jsonObject.optString("summary");
        if (jsonObject.has("point"))
            Point = jsonObject.optString("point");
        if (jsonObject.has("totalPoint"))
            TotalPoint = jsonObject.optString("totalPoint");
        if (jsonObject.has("logo"))
            Logo = jsonObject.optString("logo");
    }

    public String getTitle() {
        return Title;
    }

    public String getSummary() {
        return Summary;
    }

    public String getPoint() {
        return Point;
    }

    public String getTotalPoint() {
        return TotalPoint;
    }

    public String getLogo() {
        return Logo;
    }
}
