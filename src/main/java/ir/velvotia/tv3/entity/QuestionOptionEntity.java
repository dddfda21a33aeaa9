/*
 * Reads an option's id and text from one JSON object; an absent key leaves its field null.
 */
package ir.velvotia.tv3.entity;

import org.json.JSONObject;

/**
 * Answer option of a quiz question, parsed from JSON.
 */
public class QuestionOptionEntity {
    private String Id;
    private String Text;

    public QuestionOptionEntity(JSONObject jsonObject) {
        // Both values are stored as text, so a numeric id arrives as a string.
        if (jsonObject.has("id"))
            Id = jsonObject.optString("id");
        if (jsonObject.has("text"))
            Text = jsonObject.optString("text");
    }

    public String getId() {
        return Id;
    }

    public String getText() {
        return Text;
    }
}
