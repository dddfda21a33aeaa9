/*
 * Plain holder for one feed item: image, title, description, link, content and date, all kept as
 * strings that start as null. Each setter stores its value unchanged, so the date is never parsed
 * and the link is never checked here. Any conversion or formatting is left to the code that reads
 * these fields back.
 */
package ir.velvotia.tv3.models;

public class RssObject {
    private String img = null;
    private String title = null;
    private String desc = null;
    private String link = null;
    private String content = null;
    private String date = null;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
