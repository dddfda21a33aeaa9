/*
 * Holds the descriptive data of one program parsed from a JSON object, with every value kept as a
 * string and exposed through plain getters and setters. The JSON constructor copies each known key
 * only when it is present. Any field whose key is missing stays null, and callers must check for
 * null before using it. Values are not trimmed, validated or converted, so flags such as
 * hasSubscription and numbers such as duration stay as the text the JSON held.
 */
package ir.velvotia.tv3.entity;

import org.json.JSONObject;

/**
 * Program Entity Class
 */
public class ProgramEntity {
    /**
     * Id is text, not a number, so comparing two programs by id needs equals.
     */
    private String Id;
    private String Title;
    private String Producer;
    private String Director;
    private String Author;
    /**
     * Both the field and its JSON key are spelled summery; a payload that uses any other key name
     * leaves it null.
     */
    private String Summery;
    private String Details;
    private String Duration;
    /**
     * LogoImage, SliderImage and ThumbnailImage are filled only from their own keys; none falls
     * back to another when its key is missing.
     */
    private String LogoImage;
    private String SliderImage;
    private String ThumbnailImage;
    /**
     * SendVideo and SendPhoto are stored as raw text, so any meaning as a flag is left to the code
     * that reads them.
     */
    private String SendVideo;
    private String SendPhoto;
    private String Website;
    private String Kind;
    /**
     * HasSubscription is stored as text, and the constructor does not check it against
     * SubscriptionTitle or SubscriptionDescription, which are filled independently.
     */
    private String HasSubscription;
    private String SubscriptionTitle;
    private String SubscriptionDescription;

    /**
     * The no-argument constructor leaves every field null until a setter is called.
     */
    public ProgramEntity() {
    }

    /**
     * optString renders a JSON null as the text null, and unlike ConductorEntity nothing is
     * stripped here. So {"title":null} gives title "null", while {} leaves title null. Each key
     * sets only its own field, so the order of these checks has no effect.
     */
    public ProgramEntity(JSONObject jsonObject) {

        if (jsonObject.has("id"))
            setId(jsonObject.optString("id"));
        if (jsonObject.has("title"))
            setTitle(jsonObject.optString("title"));
        if (jsonObject.has("producer"))
            setProducer(jsonObject.optString("producer"));
        if (jsonObject.has("director"))
            setDirector(jsonObject.optString("director"));
        if (jsonObject.has("author"))
            setAuthor(jsonObject.optString("author"));
        if (jsonObject.has("summery"))
            setSummery(jsonObject.optString("summery"));
        if (jsonObject.has("details"))
            setDetails(jsonObject.optString("details"));
        if (jsonObject.has("duration"))
            setDuration(jsonObject.optString("duration"));
        if (jsonObject.has("logoImage"))
            setLogoImage(jsonObject.optString("logoImage"));
        if (jsonObject.has("sendVideo"))
            setSendVideo(jsonObject.optString("sendVideo"));
        if (jsonObject.has("sendPhoto"))
            setSendPhoto(jsonObject.optString("sendPhoto"));
        if (jsonObject.has("website"))
            setWebsite(jsonObject.optString("website"));
        if (jsonObject.has("kind"))
            setKind(jsonObject.optString("kind"));
        if (jsonObject.has("sliderImage"))
            setSliderImage(jsonObject.optString("sliderImage"));
        if (jsonObject.has("thumbnailImage"))
            setThumbnailImage(jsonObject.optString("thumbnailImage"));
        if (jsonObject.has("hasSubscription"))
            setHasSubscription(jsonObject.optString("hasSubscription"));
        if (jsonObject.has("subscriptionTitle"))
            setSubscriptionTitle(jsonObject.optString("subscriptionTitle"));
        if (jsonObject.has("subscriptionDescription"))
            setSubscriptionDescription(jsonObject.optString("subscriptionDescription"));
    }

    /**
     * Every getter returns null for a key that was absent from the source JSON, or for any field
     * never set after the no-argument constructor.
     */
    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getProducer() {
        return Producer;
    }

    public void setProducer(String producer) {
        Producer = producer;
    }

    public String getDirector() {
        return Director;
    }

    public void setDirector(String director) {
        Director = director;
    }

    public String getAuthor() {
        return Author;
    }

    public void setAuthor(String author) {
        Author = author;
    }

    public String getSummery() {
        return Summery;
    }

    public void setSummery(String summery) {
        Summery = summery;
    }

    public String getDetails() {
        return Details;
    }

    public void setDetails(String details) {
        Details = details;
    }

    public String getDuration() {
        return Duration;
    }

    public void setDuration(String duration) {
        Duration = duration;
    }

    public String getLogoImage() {
        return LogoImage;
    }

    public void setLogoImage(String logoImage) {
        LogoImage = logoImage;
    }

    public String getSendVideo() {
        return SendVideo;
    }

    public void setSendVideo(String sendVideo) {
        SendVideo = sendVideo;
    }

    public String getSendPhoto() {
        return SendPhoto;
    }

    public void setSendPhoto(String sendPhoto) {
        SendPhoto = sendPhoto;
    }

    public String getWebsite() {
        return Website;
    }

    public void setWebsite(String website) {
        Website = website;
    }

    public String getKind() {
        return Kind;
    }

    public void setKind(String kind) {
        Kind = kind;
    }

    public String getSliderImage() {
        return SliderImage;
    }

    public void setSliderImage(String sliderImage) {
        SliderImage = sliderImage;
    }

    public String getThumbnailImage() {
        return ThumbnailImage;
    }

    public void setThumbnailImage(String thumbnailImage) {
        ThumbnailImage = thumbnailImage;
    }

    public String getSubscriptionDescription() {
        return SubscriptionDescription;
    }

    public void setSubscriptionDescription(String subscriptionDescription) {
        SubscriptionDescription = subscriptionDescription;
    }

    public String getSubscriptionTitle() {
        return SubscriptionTitle;
    }

    public void setSubscriptionTitle(String subscriptionTitle) {
        SubscriptionTitle = subscriptionTitle;
    }

    public String getHasSubscription() {
        return HasSubscription;
    }

    public void setHasSubscription(String hasSubscription) {
        HasSubscription = hasSubscription;
    }

}
