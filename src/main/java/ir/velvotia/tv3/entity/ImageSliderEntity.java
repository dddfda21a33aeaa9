/*
 * Holds one slider item parsed from JSON: a url, a program title and a program id, all kept as
 * strings.
 */
package ir.velvotia.tv3.entity;

import org.json.JSONObject;

/**
 * Image Slider Entity Class
 */
public class ImageSliderEntity {
    private String Url;
    private String ProgramTitle;
    private String ProgramId;

    public ImageSliderEntity() {
    }

    /**
     * Each key is copied only when present, so a missing key leaves its field null. A JSON null
     * value arrives from optString as the text null and is stored unchanged.
     */
    public ImageSliderEntity(JSONObject jsonObject) {
        if (jsonObject.has("url"))
            setUrl(jsonObject.optString("url"));
        if (jsonObject.has("programTitle"))
            setProgramTitle(jsonObject.optString("programTitle"));
        if (jsonObject.has("programId"))
            setProgramId(jsonObject.optString("programId"));
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getProgramTitle() {
        return ProgramTitle;
    }

    public void setProgramTitle(String programTitle) {
        ProgramTitle = programTitle;
    }

    public String getProgramId() {
        return ProgramId;
    }

    public void setProgramId(String programId) {
        ProgramId = programId;
    }
}
