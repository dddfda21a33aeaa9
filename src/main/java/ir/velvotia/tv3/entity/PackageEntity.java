/*
 * Copies eight values from one JSON object into fields that have only getters. The JSON object
 * itself is not kept, and every value, including numbers and flags, is stored as text.
 */
package ir.velvotia.tv3.entity;

import org.json.JSONObject;

/**
 * Package the user can buy, parsed from JSON; a missing key leaves its field null.
 */
public class PackageEntity {
    private String ID;
    private String Title;
    private String Description;
    private String HasAccess;
    private String Logo;
    private String Discount;
    private String Price;
    private String EffectivePrice;

    public PackageEntity(JSONObject jsonObject) {
        if (jsonObject.has("id"))
            ID = jsonObject.optString("id");
        if (jsonObject.has("title"))
            Title = jsonObject.optString("title");
        if (jsonObject.has("description"))
            Description = jsonObject.optString("description");
        // Access is a string, so a JSON true arrives as "true" and callers compare text, not a
        // boolean.
        if (jsonObject.has("hasAccess"))
            HasAccess = jsonObject.optString("hasAccess");
        if (jsonObject.has("logo"))
            Logo = jsonObject.optString("logo");
        // Discount, price and effective price stay strings as optString renders them; for example,
        // a number 15000 becomes "15000". Callers that need arithmetic must parse them.
        if (jsonObject.has("discount"))
            Discount = jsonObject.optString("discount");
        if (jsonObject.has("price"))
            Price = jsonObject.optString("price");
        if (jsonObject.has("effectivePrice"))
            EffectivePrice = jsonObject.optString("effectivePrice");
    }

    public String getID() {
        return ID;
    }

    public String getTitle() {
        return Title;
    }

    public String getDescription() {
        return Description;
    }

    public String getHasAccess() {
        return HasAccess;
    }

    public String getLogo() {
        return Logo;
    }

    public String getDiscount() {
        return Discount;
    }

    public String getPrice() {
        return Price;
    }

    public String getEffectivePrice() {
        return EffectivePrice;
    }
}
