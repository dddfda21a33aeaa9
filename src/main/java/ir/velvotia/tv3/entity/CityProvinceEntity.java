package ir.velvotia.tv3.entity;

import org.json.JSONObject;

/**
 * A province or a city, as the provinces and cities lists give it.
 */
public class CityProvinceEntity {
    private String ID = "";
    private String Name = "";

    public CityProvinceEntity(JSONObject jsonObject) {
        if (jsonObject.has("id"))
            ID = jsonObject.optString("id");
        if (jsonObject.has("name"))
            Name = jsonObject.optString("name");
    }

    public String getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }
}
