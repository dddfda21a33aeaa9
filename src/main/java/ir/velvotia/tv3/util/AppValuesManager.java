/*
 * Stores the signed-in user's profile and the login flags in the private app_values preferences,
 * with one static getter and setter per key and a Context passed to each call.
 */
package ir.velvotia.tv3.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The older API's signed-in user and the login flow's flags, kept in shared preferences.
 */
public class AppValuesManager {

    /**
     * Stored by constant name, so renaming a constant makes values already saved under the old
     * name unreadable by getUserState.
     */
    public enum userStates {
        New, Register, Login, Logout
    }

    /**
     * Each call fetches the preferences afresh, so no Context or editor is held between calls.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_values", Context.MODE_PRIVATE);
    }

    /**
     * Returns New when nothing is stored; a stored string that is not a constant name makes
     * valueOf throw IllegalArgumentException.
     */
    public static userStates getUserState(Context context) {
        return userStates.valueOf(prefs(context).getString("user_state", userStates.New.name()));
    }

    public static void setUserState(Context context, userStates state) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getter called right after sees the new value.
        prefs(context).edit().putString("user_state", state.name()).apply();
    }

    /**
     * Returns a boxed Boolean that is never null here, because the false default covers a missing
     * key.
     */
    public static Boolean getHasConfirmLogin(Context context) {
        return prefs(context).getBoolean("has_confirm_login", false);
    }

    public static void setHasConfirmLogin(Context context, boolean value) {
        prefs(context).edit().putBoolean("has_confirm_login", value).apply();
    }

    public static Boolean getHasConfirmForgetPass(Context context) {
        return prefs(context).getBoolean("has_confirm_forget_pass", false);
    }

    public static void setHasConfirmForgetPass(Context context, boolean value) {
        prefs(context).edit().putBoolean("has_confirm_forget_pass", value).apply();
    }

    /**
     * The id is stored as an int and has no getter in this class.
     */
    public static void setUserId(Context context, int id) {
        prefs(context).edit().putInt("user_id", id).apply();
    }

    /**
     * String getters return null for an unset key; passing null to a setter removes the key, so
     * the getter then reads null again.
     */
    public static String getUsername(Context context) {
        return prefs(context).getString("username", null);
    }

    public static void setUsername(Context context, String value) {
        prefs(context).edit().putString("username", value).apply();
    }

    public static String getUserPass(Context context) {
        return prefs(context).getString("user_pass", null);
    }

    public static void setUserPass(Context context, String value) {
        prefs(context).edit().putString("user_pass", value).apply();
    }

    public static String getUserMobile(Context context) {
        return prefs(context).getString("user_mobile", null);
    }

    public static void setUserMobile(Context context, String value) {
        prefs(context).edit().putString("user_mobile", value).apply();
    }

    public static String getUserBio(Context context) {
        return prefs(context).getString("user_bio", null);
    }

    public static void setUserBio(Context context, String value) {
        prefs(context).edit().putString("user_bio", value).apply();
    }

    public static String getUserEmail(Context context) {
        return prefs(context).getString("user_email", null);
    }

    public static void setUserEmail(Context context, String value) {
        prefs(context).edit().putString("user_email", value).apply();
    }

    public static String getUserFname(Context context) {
        return prefs(context).getString("user_fname", null);
    }

    public static void setUserFname(Context context, String value) {
        prefs(context).edit().putString("user_fname", value).apply();
    }

    public static String getUserLname(Context context) {
        return prefs(context).getString("user_lname", null);
    }

    public static void setUserLname(Context context, String value) {
        prefs(context).edit().putString("user_lname", value).apply();
    }

    /**
     * Age is kept as a string, so any numeric use needs parsing by the caller.
     */
    public static String getUserAge(Context context) {
        return prefs(context).getString("user_age", null);
    }

    public static void setUserAge(Context context, String value) {
        prefs(context).edit().putString("user_age", value).apply();
    }

    /**
     * Unlike the other strings, gender defaults to an empty string, so an unset or removed gender
     * reads as "" rather than null.
     */
    public static String getUserGender(Context context) {
        return prefs(context).getString("user_gender", "");
    }

    public static void setUserGender(Context context, String value) {
        prefs(context).edit().putString("user_gender", value).apply();
    }

    public static String getUserAvatar(Context context) {
        return prefs(context).getString("user_avatar", null);
    }

    public static void setUserAvatar(Context context, String value) {
        prefs(context).edit().putString("user_avatar", value).apply();
    }
}
