/*
 * Holds one schedule entry: an id, title, short and full descriptions, time, date, picture address
 * and group name, plus a favorite flag that starts as false. Every value is stored as given, with
 * no parsing of the time or date text.
 */
package ir.velvotia.tv3.models;

public class ScheduleObject {
    /**
     * The id is a boxed Integer that starts as null, while getId returns an int by unboxing it, so
     * getId must only be called after setId has stored a non-null value.
     */
    private Integer id = null;
    private String title = null;
    private String shortDesc = null;
    private String desc = null;
    private String time = null;
    private String date = null;
    private String picUrl = null;
    private String groupName = null;
    private boolean favorite = false;

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    /**
     * The favorite flag's getter is named getFavorite, not isFavorite, so code looking it up by
     * name must use this form.
     */
    public boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
