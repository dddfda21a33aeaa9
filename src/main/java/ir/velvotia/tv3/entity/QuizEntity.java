/*
 * Reads a quiz's ten values from JSON: the survey flag as a boolean, the question count as an int
 * and the rest as text.
 */
package ir.velvotia.tv3.entity;

import org.json.JSONObject;

/**
 * Quiz or survey parsed from JSON; a missing key leaves its field unset.
 */
public class QuizEntity {
    private String ID;
    private String Title;
    private String Summary;
    private String Details;
    private String Logo;
    /**
     * Lock is kept as text exactly as optString renders it, not as a boolean.
     */
    private String Lock;
    /**
     * Absent keys leave the primitive defaults false and 0 here, which cannot be told apart from a
     * quiz that states false or 0.
     */
    private boolean IsSurvey;
    private int QuestionCount;
    private String Duration;
    private String EndDate;

    public QuizEntity(JSONObject jsonObject) {
        if (jsonObject.has("id"))
            ID = jsonObject.optString("id");
        if (jsonObject.has("title"))
            Title = jsonObject.optString("title");
        if (jsonObject.has("summary"))
            Summary = jsonObject.optString("summary");
        if (jsonObject.has("details"))
            Details = jsonObject.optString("details");
        if (jsonObject.has("logo"))
            Logo = jsonObject.optString("logo");
        if (jsonObject.has("lock"))
            Lock = jsonObject.optString("lock");
        // optBoolean accepts a JSON true or the string "true" in any letter case; any other value
        // gives false.
        if (jsonObject.has("isSurvey"))
            IsSurvey = jsonObject.optBoolean("isSurvey");
        // optInt turns a number or a numeric string into an int and drops the fraction, so 12.7 or
        // "12.7" gives 12; text that is not a number gives 0.
        if (jsonObject.has("questionCount"))
            QuestionCount = jsonObject.optInt("questionCount");
        if (jsonObject.has("duration"))
            Duration = jsonObject.optString("duration");
        if (jsonObject.has("endDate"))
            EndDate = jsonObject.optString("endDate");
    }

    public String getID() {
        return ID;
    }

    public String getTitle() {
        return Title;
    }

    public String getSummary() {
        return Summary;
    }

    public String getDetails() {
        return Details;
    }

    public String getLogo() {
        return Logo;
    }

    public String getLock() {
        return Lock;
    }

    public boolean getIsSurvey() {
        return IsSurvey;
    }

    public int getQuestionCount() {
        return QuestionCount;
    }

    public String getDuration() {
        return Duration;
    }

    public String getEndDate() {
        return EndDate;
    }
}
