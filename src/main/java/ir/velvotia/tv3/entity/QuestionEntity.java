/*
 * Reads a question's id, text, point and duration as text, then builds one QuestionOptionEntity
 * for each element of the options array, in JSON order.
 */
package ir.velvotia.tv3.entity;

import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Quiz question with its options, parsed from JSON.
 */
public class QuestionEntity {
    private String ID;
    private String Text;
    private String Point;
    private String Duration;
    /**
     * Starts empty, so a question without an options array has an empty list rather than null.
     */
    private List<QuestionOptionEntity> QuestionOption = new Vector<>();

    public QuestionEntity(JSONObject jsonObject) {
        if (jsonObject.has("id"))
            ID = jsonObject.optString("id");
        if (jsonObject.has("text"))
            Text = jsonObject.optString("text");
        if (jsonObject.has("point"))
            Point = jsonObject.optString("point");
        if (jsonObject.has("duration"))
            Duration = jsonObject.optString("duration");
        JSONArray options = jsonObject.optJSONArray("options");
        // The null test in the loop condition skips the loop when options is absent or not an
        // array.
        for (int i = 0; options != null && i < options.length(); i++)
            QuestionOption.add(new QuestionOptionEntity(options.optJSONObject(i)));
    }

    public String getID() {
        return ID;
    }

    public String getText() {
        return Text;
    }

    public String getPoint() {
        return Point;
    }

    public String getDuration() {
        return Duration;
    }

    /**
     * Returns the entity's own list, so a caller's changes to it show up in this question.
     */
    public List<QuestionOptionEntity> getQuestionOption() {
        return QuestionOption;
    }
}
