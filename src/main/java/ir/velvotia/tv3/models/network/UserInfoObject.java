/*
 * Holds one user's profile as a plain mutable bean: an int id plus string fields for the names,
 * username, email, bio, avatar, mobile, a hash and message_fa. Every getter returns the stored
 * field and every setter replaces it, with no validation or normalisation anywhere in the class.
 */
package ir.velvotia.tv3.models.network;

public class UserInfoObject {

    /**
     * Declared as a primitive int, so an unset id reads as 0, while every String field stays null
     * until its setter runs.
     */
    private int user_id;
    private String first_name;
    private String last_name;
    private String username;
    private String email;
    private String bio;
    private String avatar;
    private String mobile;
    /**
     * Stored and returned exactly as given; nothing in this class derives or checks it.
     */
    private String hash;
    private String message_fa;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int value) {
        this.user_id = value;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String value) {
        this.first_name = value;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String value) {
        this.last_name = value;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String value) {
        this.username = value;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String value) {
        this.email = value;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String value) {
        this.bio = value;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String value) {
        this.avatar = value;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String value) {
        this.mobile = value;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String value) {
        this.hash = value;
    }

    public String getMessage_fa() {
        return message_fa;
    }

    public void setMessage_fa(String value) {
        this.message_fa = value;
    }
}
