/*
 * Reads the day, time and type of one weekly showing from a JSON object; an absent key leaves its
 * field null.
 */
package ir.velvotia.tv3.entity;

import org.json.JSONObject;

/**
 * Weekly play time of a program.
 */
public class PlaytimeEntity {
    private String Day;
    private String Time;
    private String Type;

    public PlaytimeEntity(JSONObject jsonObject) {
        // Values are stored as text even when the JSON gives a number.
        if (jsonObject.has("day"))
            Day = jsonObject.optString("day");
        if (jsonObject.has("time"))
            Time = jsonObject.optString("time");
        if (jsonObject.has("type"))
            Type = jsonObject.optString("type");
    }

    public String getDay() {
        return Day;
    }

    public String getTime() {
        return Time;
    }

    public String getType() {
        return Type;
    }
}
