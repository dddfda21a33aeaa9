/*
 * Holds one schedule entry parsed from a JSON object, with every value stored as a string and
 * exposed through getters and setters. The JSON constructor copies each known key only when it is
 * present, so a missing key leaves its field null. For every field except date it also strips the
 * text null from the value.
 */
package ir.velvotia.tv3.entity;

import org.json.JSONObject;

/**
 * Conductor Entity Class
 */
public class ConductorEntity {
    private String ProgramId;
    private String Title;
    private String Description;
    /**
     * Date and Time are kept as text; no parsing or format check happens here.
     */
    private String Date;
    private String Time;
    private String Duration;
    /**
     * CurrentProgram is stored as received text, not as a boolean, so callers compare its text.
     */
    private String CurrentProgram;
    private String Type;
    private String PictureUrl;

    public ConductorEntity() {
    }

    /**
     * optString turns a JSON null into the text null, and the replace call then leaves an empty
     * string. So {"title":null} gives title "", while {} leaves title null.
     */
    public ConductorEntity(JSONObject jsonObject) {
        if (jsonObject.has("programId"))
            setProgramId(jsonObject.optString("programId").replace("null", ""));
        if (jsonObject.has("title"))
            setTitle(jsonObject.optString("title").replace("null", ""));
        if (jsonObject.has("description"))
            setDescription(jsonObject.optString("description").replace("null", ""));
        if (jsonObject.has("date"))
            setDate(jsonObject.optString("date"));
        if (jsonObject.has("time"))
            setTime(jsonObject.optString("time").replace("null", ""));
        if (jsonObject.has("duration"))
            setDuration(jsonObject.optString("duration").replace("null", ""));
        if (jsonObject.has("currentProgram"))
            setCurrentProgram(jsonObject.optString("currentProgram").replace("null", ""));
        if (jsonObject.has("type"))
            setType(jsonObject.optString("type").replace("null", ""));
        if (jsonObject.has("pictureUrl"))
            setPictureUrl(jsonObject.optString("pictureUrl").replace("null", ""));
    }

    public String getProgramId() {
        return ProgramId;
    }

    public void setProgramId(String programId) {
        ProgramId = programId;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getDuration() {
        return Duration;
    }

    public void setDuration(String duration) {
        Duration = duration;
    }

    public String getCurrentProgram() {
        return CurrentProgram;
    }

    public void setCurrentProgram(String currentProgram) {
        CurrentProgram = currentProgram;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getPictureUrl() {
        return PictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        PictureUrl = pictureUrl;
    }
}
