/*
 * Plain holder for one entry of a program list: a numeric id plus title, time, date, picture
 * address and group name strings, each with a getter and a setter. The id starts at 0 and every
 * string at null. The setters store values as given, without checks or conversion, so time and
 * date stay unparsed text.
 */
package ir.velvotia.tv3.models;

public class ListMainProgramObject {
    private int id = 0;
    private String title = null;
    private String time = null;
    private String date = null;
    private String picUrl = null;
    private String groupName = null;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
