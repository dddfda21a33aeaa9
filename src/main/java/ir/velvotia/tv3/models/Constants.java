/*
 * Holds two server base addresses and the path and name strings that are added to them when
 * building requests. All values are compile-time string constants. Most paths begin with a slash,
 * while PER_PAGE and COMMENT have none. PROGRAMS_BY_CATEGORY and GALLERIES also end with a slash,
 * so a following segment needs no separator.
 */
package ir.velvotia.tv3.models;

public class Constants {

    public static final String ADS = "/ads";

    public static final String PROGRAMS_BY_CATEGORY = "/programs/category/";

    public static final String SLASH = "/";
    public static final String PER_PAGE = "per_page";

    public static final String STREAM = "/stream";
    public static final String TODAY_PROGRAMS = "/programs/today";
    public static final String FEATURED_PROGRAMS = "/programs/featured";
    /**
     * The two bases have different path roots, and the calling code decides which endpoint goes
     * with which base.
     */
    public static final String MAIN_URL = "http://media-backend.example/wp-json";
    public static final String MAIN_URL_2 = "http://media-backend.example/api/v1";

    /**
     * The account paths share the "/user" prefix, and the password ones nest under
     * "/user/password".
     */
    public static final String REGISTER = "/user/register";
    public static final String VERIFY_REGISTER = "/user/verify";
    public static final String LOGIN = "/user/login";
    public static final String PROFILE = "/user/profile";
    public static final String AVATAR = "/user/avatar";
    public static final String NEW_PIN = "/user/newpin";
    public static final String LOGOUT = "/user/logout";
    public static final String FORGET_PASS = "/user/password/forgot";
    public static final String VERIFY_FORGET_PASS = "/user/password/forgot/verify";
    public static final String CHANGE_PASS = "/user/password/change";
    public static final String FORGET_USER_PASS = "/user/forgot";


    public static final String GROUP = "/categories";
    public static final String PROGRAMS = "/programs";
    public static final String GALLERIES = "/galleries/";
    public static final String GET_COMMENTS = "/comments";
    public static final String COMMENT = "comment";
    public static final String LIKE = "/like";
    public static final String UNLIKE = "/unlike";
    public static final String ATTACHMENT = "/attachment";
}
