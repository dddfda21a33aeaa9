/*
 * Wraps the app's user and program web endpoints. Each method builds form parameters, fires one
 * asynchronous request through the shared static client and reports back through a UserListener or
 * CommentListener. Most replies are parsed the same way: an outer JSON object whose result field
 * is parsed again into an object carrying error, errorCode and message. An errorCode of 0 means
 * success, and any other code is turned into display text by Result.parse. On success the methods
 * mirror the outcome into AppValuesManager (credentials, profile fields, user state and the
 * confirm-login and confirm-forget-password flags), which LikePost, unLikePost, CommentPost and
 * LogOutUser later read back as their credentials. Transport failures are reported with
 * error_server and unparseable replies with error_code, except in getComments, which reports both
 * as error_server.
 */
package ir.velvotia.tv3.network;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import ir.velvotia.tv3.R;
import ir.velvotia.tv3.db.DBHelper;
import ir.velvotia.tv3.models.network.CommentObject;
import ir.velvotia.tv3.util.AppValuesManager;
import ir.velvotia.tv3.util.Result;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance fields; the instance methods share only the static client, so any instance, or
 * a fresh one per call, behaves the same.
 */
public class UserInfo {

    /**
     * Success calls onDone. Every failure path calls onError with localized text, either from
     * Result.parse or from a string resource, and never with the raw message field the server
     * sent.
     */
    public interface UserListener {
        void onDone();

        void onError(String message);
    }

    /**
     * Receives the parsed comments in the order the server listed them, after each has already
     * been written to the local database.
     */
    public interface CommentListener {
        void onDone(ArrayList<CommentObject.Comments> comments);

        void onError(String message);
    }

    /**
     * Replaced with a new AsyncHttpClient at the start of every request, so it only refers to the
     * client of the most recent call. The response handlers keep their own state and never read
     * this field.
     */
    private static AsyncHttpClient client;

    /*
        * get Comment from server
        */
    public static void getComments(final Context ctx, int id, int offset, final CommentListener callback) {
        // The program id and paging offset become path segments, for example id 42 and offset 20
        // give programs/42/comments/20. The offset is passed through unchanged, so the caller
        // chooses the page step.
        String url = "http://media-api.example/wp-json/programs/" + Integer.toString(id) + "/comments"+"/"+Integer.toString(offset);
        client = new AsyncHttpClient();
        client.get(ctx, url, new AsyncHttpResponseHandler() {

            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseText = null;
                if (responseBody != null) {
                    // Decodes with the platform default charset, which on Android is UTF-8; the
                    // other handlers below convert the body the same way.
                    responseText = new String(responseBody);
                }
                try {
                    // Gson returns null for a null body, so the getComments call on the next lines
                    // then throws and lands in the catch block; the same happens if the reply has
                    // no comments array.
                    CommentObject cms = new Gson().fromJson(responseText, CommentObject.class);
                    ArrayList<CommentObject.Comments> arr = new ArrayList<CommentObject.Comments>();
                    // Each comment is written to the database before being added to the returned
                    // list, so the rows exist by the time onDone runs. If insertComment throws
                    // midway, the comments already inserted stay stored while the caller receives
                    // onError.
                    for (CommentObject.Comments c : cms.getComments()) {
                        DBHelper.getInstance(ctx).insertComment(c);
                        arr.add(c);
                    }
                    // A reply with an empty comments array still reaches onDone, with an empty
                    // list.
                    if (callback != null) {
                        callback.onDone(arr);
                    }

                } catch (Exception e) {
                    // The catch takes Exception rather than JSONException, so Gson syntax errors
                    // and the null cases above are covered too. All are reported as error_server,
                    // not error_code as in the other methods.
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(ctx.getString(R.string.error_server));
                    }
                }
            }

            // loopj calls onFailure for network errors and for status codes of 300 or above, so
            // such replies never reach the parsing code in onSuccess.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (callback != null) {
                    callback.onError(ctx.getString(R.string.error_server));
                }
            }
        });

    }


    /*
    * Register User
    */
    public void RegisterUser(final Context ctx, final String username, final String mobile, final String password, final UserListener callback) {

        client = new AsyncHttpClient();
        String url = "https://media-api.example/wp-json/user/register";
        // Sent as a form-encoded POST body; the same three values are written to preferences only
        // after the server accepts them.
        RequestParams rp = new RequestParams();
        rp.add("username", username);
        rp.add("password", password);
        rp.add("mobile", mobile);

        client.post(ctx, url, rp, new AsyncHttpResponseHandler() {

            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseText = null;
                if (responseBody != null) {
                    responseText = new String(responseBody);
                }
                try {
                    // The reply nests a second JSON document under result. Both parses and the
                    // getBoolean, getInt and getString reads throw JSONException when text is not
                    // JSON or a key is missing. That sends the flow to the error_code branch even
                    // when errorCode would have been 0.
                    JSONObject objMain = new JSONObject(responseText);
                    String result = objMain.getString("result");

                    JSONObject objDetail = new JSONObject(result);
                    Boolean error = objDetail.getBoolean("error");
                    int errorCode = objDetail.getInt("errorCode");
                    String mess = objDetail.getString("message");
                    String strMessage;

                    // errorCode 0 stores the credentials and mobile, sets the state to Register
                    // with the confirm-login flag raised, and returns before the shared error
                    // report below.
                    switch (errorCode) {
                        case 0:
                            AppValuesManager.setHasConfirmLogin(ctx, true);
                            AppValuesManager.setUserState(ctx, AppValuesManager.userStates.Register);
                            AppValuesManager.setUserPass(ctx, password);
                            AppValuesManager.setUsername(ctx, username);
                            AppValuesManager.setUserMobile(ctx, mobile);

                            if (callback != null) callback.onDone();
                            return;
                        // Codes 14 and 16 store username and password and the same
                        // pending-confirmation state as a success, but not the mobile. They then
                        // fall through to Result.parse, so the caller gets onError while
                        // preferences already describe a registered, unconfirmed user.
                        case 16:
                        case 14:
                            AppValuesManager.setHasConfirmLogin(ctx, true);
                            AppValuesManager.setUserState(ctx, AppValuesManager.userStates.Register);
                            AppValuesManager.setUsername(ctx, username);
                            AppValuesManager.setUserPass(ctx, password);
                            break;
                        default:
                            break;
                    }

                    // Every non-zero code ends here. For example, errorCode 16 first updates
                    // preferences above and is then still reported through onError with the text
                    // Result gives for 16.
                    Result r = new Result(ctx);
                    strMessage = r.parse(errorCode);

                    if (callback != null) callback.onError(strMessage);
                } catch (JSONException e) {
                    e.printStackTrace();

                    // error_code marks replies that arrived but could not be parsed. It is kept
                    // distinct from error_server, which onFailure uses for transport failures.
                    if (callback != null) callback.onError(ctx.getString(R.string.error_code));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (callback != null) callback.onError(ctx.getString(R.string.error_server));
            }

        });

    }

    /*
    * send Image or video
     */
    public void sendImageVideo(final Context ctx, String username, String password, File file, final String fileTitle, String postId, final UserListener callback) throws FileNotFoundException {
        // postId is concatenated as given into the path, so it must already be a valid path
        // segment.
        String url = "https://media-api.example/wp-json/programs/" + postId + "/attachment";
        RequestParams rp = new RequestParams();
        client = new AsyncHttpClient();
        rp.add("username", username);
        rp.add("password", password);

        // RequestParams.put with a File throws FileNotFoundException when the file does not exist.
        // That exception propagates to the caller before any request is sent, and no callback
        // fires.
        rp.put("file", file);
        rp.add("title", fileTitle);
        // Unlike most posts here, this one passes no Context, so loopj does not group the request
        // under a Context.
        client.post(url, rp, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseText = null;
                if (responseBody != null) {
                    responseText = new String(responseBody);
                }
                try {
                    JSONObject objMain = new JSONObject(responseText);
                    String result = objMain.getString("result");

                    JSONObject objDetail = new JSONObject(result);
                    Boolean error = objDetail.getBoolean("error");
                    int errorCode = objDetail.getInt("errorCode");
                    String mess = objDetail.getString("message");
                    String strMessage;

                    // Only errorCode 0 counts as success, and nothing is stored locally for an
                    // upload; every other code goes to Result.parse.
                    switch (errorCode) {
                        case 0:
                            if (callback != null) callback.onDone();
                            return;
                        default:
                            break;
                    }

                    Result r = new Result(ctx);
                    strMessage = r.parse(errorCode);

                    if (callback != null) callback.onError(strMessage);
                } catch (JSONException e) {
                    e.printStackTrace();

                    if (callback != null) callback.onError(ctx.getString(R.string.error_code));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (callback != null) callback.onError(ctx.getString(R.string.error_server));
            }

        });

    }

    /*
     * Login User
     */
    public void LoginUser(final Context ctx, final String username, final String password, final UserListener callback) {
        // The confirm-login flag is cleared before sending. It therefore stays false after a
        // transport failure or an unparseable reply, and only the 14 and 16 branch raises it
        // again.
        AppValuesManager.setHasConfirmLogin(ctx, false);
        String url = "https://media-api.example/wp-json/user/login";
        RequestParams rp = new RequestParams();
        client = new AsyncHttpClient();
        rp.add("username", username);
        rp.add("password", password);

        client.post(ctx, url, rp, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseText = null;
                if (responseBody != null) {
                    responseText = new String(responseBody);
                }
                try {
                    JSONObject objMain = new JSONObject(responseText);
                    String result = objMain.getString("result");

                    JSONObject objDetail = new JSONObject(result);
                    Boolean error = objDetail.getBoolean("error");
                    int errorCode = objDetail.getInt("errorCode");
                    String mess = objDetail.getString("message");
                    String strMessage;

                    switch (errorCode) {
                        case 0:
                            // Success sets the state to Login, stores the credentials and clears
                            // both confirmation flags, which drops any earlier pending
                            // registration or password reset from preferences.
                            AppValuesManager.setUserState(ctx, AppValuesManager.userStates.Login);
                            AppValuesManager.setUsername(ctx, username);
                            AppValuesManager.setUserPass(ctx, password);
                            AppValuesManager.setHasConfirmLogin(ctx, false);
                            AppValuesManager.setHasConfirmForgetPass(ctx, false);
                            if (callback != null) callback.onDone();
                            return;

                        // Handled as in RegisterUser: credentials are kept, the state goes back to
                        // Register with the confirm-login flag raised, and onError then reports
                        // the code.
                        case 16:
                        case 14:
                            AppValuesManager.setHasConfirmLogin(ctx, true);
                            AppValuesManager.setUserState(ctx, AppValuesManager.userStates.Register);
                            AppValuesManager.setUsername(ctx, username);
                            AppValuesManager.setUserPass(ctx, password);
                            break;

                        default:
                            break;
                    }

                    Result r = new Result(ctx);
                    strMessage = r.parse(errorCode);

                    if (callback != null) callback.onError(strMessage);

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) callback.onError(ctx.getString(R.string.error_code));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (callback != null) callback.onError(ctx.getString(R.string.error_server));
            }

        });

    }

    /*
    * Change Pass Word
    */
    public void ChangePasswordUser(final Context ctx, final String username, final String current_password, final String new_password, final UserListener callback) {

        String url = "https://media-api.example/wp-json/user/password/change";
        RequestParams rp = new RequestParams();
        // The current password goes under the password key, which is the key the other endpoints
        // use for the account password, and the replacement goes under new_password.
        rp.add("new_password", new_password);
        rp.add("username", username);
        rp.add("password", current_password);

        client = new AsyncHttpClient();
        client.post(ctx, url, rp, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String responseText = null;
                if (responseBody != null) {
                    responseText = new String(responseBody);
                }
                try {
                    JSONObject objMain = new JSONObject(responseText);
                    String result = objMain.getString("result");

                    JSONObject objDetail = new JSONObject(result);
                    Boolean error = objDetail.getBoolean("error");
                    int errorCode = objDetail.getInt("errorCode");
                    String mess = objDetail.getString("message");
                    String strMessage;

                    // Here the error report sits inside default rather than after the switch, so
                    // break, not return, is enough to skip it on success.
                    switch (errorCode) {
                        case 0:
                            // Only the password preference changes. LikePost, unLikePost,
                            // CommentPost and LogOutUser read the password from preferences each
                            // time they are called, so they send the new value from then on.
                            AppValuesManager.setUserPass(ctx, new_password);
                            if (callback != null) callback.onDone();
                            break;
                        default:
                            Result r = new Result(ctx);
                            strMessage = r.parse(errorCode);

                            if (callback != null) callback.onError(strMessage);
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) callback.onError(ctx.getString(R.string.error_code));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                if (callback != null) callback.onError(ctx.getString(R.string.error_server));
            }
        });

    }

    /*
    * Update Profile User
    */
    public void UpdateProfileUser(final Context ctx, final String username, final String password, final String first_name, final String last_name, final String bio, final String email, final String gender, final String age, final UserListener callback) {

        client = new AsyncHttpClient();
        String url = "https://media-api.example/wp-json/user/profile";
        RequestParams rp = new RequestParams();
        // All eight values go into the request, and on success exactly these values become the
        // local copy of the profile.
        rp.add("username", username);
        rp.add("password", password);
        rp.add("first_name", first_name);
        rp.add("last_name", last_name);
        rp.add("bio", bio);
        rp.add("email", email);
        rp.add("age", age);
        rp.add("gender", gender);

        client.post(ctx, url, rp, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseText = null;
                if (responseBody != null) {
                    responseText = new String(responseBody);
                }
                try {
                    JSONObject objMain = new JSONObject(responseText);
                    String result = objMain.getString("result");

                    JSONObject objDetail = new JSONObject(result);
                    Boolean error = objDetail.getBoolean("error");
                    int errorCode = objDetail.getInt("errorCode");
                    String mess = objDetail.getString("message");
                    String strMessage;

                    switch (errorCode) {
                        case 0:
                            // On success every submitted field, including username and password,
                            // is copied into preferences; the local profile mirrors what was sent,
                            // and nothing is read back from the reply beyond the status fields.
                            AppValuesManager.setUsername(ctx, username);
                            AppValuesManager.setUserPass(ctx, password);
                            AppValuesManager.setUserBio(ctx, bio);
                            AppValuesManager.setUserEmail(ctx, email);
                            AppValuesManager.setUserFname(ctx, first_name);
                            AppValuesManager.setUserLname(ctx, last_name);
                            AppValuesManager.setUserAge(ctx, String.valueOf(age));
                            AppValuesManager.setUserGender(ctx, gender);

                            if (callback != null) callback.onDone();
                            break;
                        default:
                            Result r = new Result(ctx);
                            strMessage = r.parse(errorCode);

                            if (callback != null) callback.onError(strMessage);
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    if (callback != null) callback.onError(ctx.getString(R.string.error_code));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                if (callback != null) callback.onError(ctx.getString(R.string.error_server));
            }
        });

    }

    /*
    * getAvatar
    */
    public void getAvatar(final Context ctx, final String username, final UserListener callback) {
        String url = "http://media-api.example/wp-json/user/avatar";
        RequestParams rp = new RequestParams();
        client = new AsyncHttpClient();
        rp.add("username", username);

        // A GET request, so the username travels as a query parameter rather than in a body.
        client.get(url, rp, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String responseText = null;
                if (responseBody != null) {
                    responseText = new String(responseBody);
                }

                try {
                    // Unlike the other endpoints, this reply is read at the top level, with no
                    // result wrapper and no errorCode; a missing avatar key goes to error_code.
                    JSONObject objMain = new JSONObject(responseText);
                    String avatarUrl = objMain.getString("avatar");

                    // An empty avatar value leaves any stored avatar untouched, but onDone still
                    // fires, so success does not mean an avatar exists.
                    if (!avatarUrl.isEmpty()) {
                        AppValuesManager.setUserAvatar(ctx, avatarUrl);
                    }

                    if (callback != null) callback.onDone();
                    return;

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) callback.onError(ctx.getString(R.string.error_code));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                if (callback != null) callback.onError(ctx.getString(R.string.error_server));
            }
        });

    }

    /*
    * setAvatar
    */
    public void setAvatar(final Context ctx, final String username, final String password, File file, final UserListener callback) throws FileNotFoundException {

        String url = "https://media-api.example/wp-json/user/avatar";
        RequestParams rp = new RequestParams();
        client = new AsyncHttpClient();
        rp.add("username", username);
        rp.add("password", password);

        // Same rule as in sendImageVideo: a missing file throws FileNotFoundException to the
        // caller before the upload starts, and no callback fires.
        rp.put("file", file);
        client.post(url, rp, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String responseText = null;
                if (responseBody != null) {
                    responseText = new String(responseBody);
                }

                try {
                    JSONObject objMain = new JSONObject(responseText);
                    String result = objMain.getString("result");

                    JSONObject objDetail = new JSONObject(result);
                    Boolean error = objDetail.getBoolean("error");
                    int errorCode = objDetail.getInt("errorCode");
                    String mess = objDetail.getString("message");
                    String strMessage;

                    switch (errorCode) {
                        case 0:
                            // On success the new avatar URL is read from the nested detail object.
                            // If that key is absent, the JSONException routes to error_code even
                            // though the server reported errorCode 0.
                            String avatarUrl = objDetail.getString("avatar");
                            if (!avatarUrl.isEmpty()) {
                                AppValuesManager.setUserAvatar(ctx, avatarUrl);
                            }
                            if (callback != null) callback.onDone();
                            return;
                        default:
                            break;
                    }

                    Result r = new Result(ctx);
                    strMessage = r.parse(errorCode);

                    if (callback != null) callback.onError(strMessage);
                } catch (JSONException e) {
                    e.printStackTrace();

                    if (callback != null) callback.onError(ctx.getString(R.string.error_code));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                if (callback != null) callback.onError(ctx.getString(R.string.error_server));
            }
        });

    }

    /*
    * Forget Password User
    */
    public void ForgetPasswordUser(final Context context, final String mobile, final UserListener callback) {
        String url = "http://media-api.example/wp-json/user/forgot";
        RequestParams rp = new RequestParams();
        client = new AsyncHttpClient();
        // Only the mobile number is sent; starting a reset takes no username or password.
        rp.add("mobile", mobile);

        client.post(context, url, rp, new AsyncHttpResponseHandler() {

            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String responseText = null;
                if (responseBody != null) {
                    responseText = new String(responseBody);
                }

                try {
                    JSONObject objMain = new JSONObject(responseText);
                    String result = objMain.getString("result");

                    JSONObject objDetail = new JSONObject(result);
                    Boolean error = objDetail.getBoolean("error");
                    int errorCode = objDetail.getInt("errorCode");
                    String mess = objDetail.getString("message");
                    String strMessage;

                    switch (errorCode) {
                        case 0:
                            // Raises the forget-password flag and keeps the mobile for the reset.
                            // VerifyPasswordUser lowers the flag again on its own success path.
                            AppValuesManager.setHasConfirmForgetPass(context, true);
                            AppValuesManager.setUserMobile(context, mobile);

                            if (callback != null) callback.onDone();
                            return;
                        default:
                            break;
                    }

                    Result r = new Result(context);
                    strMessage = r.parse(errorCode);

                    if (callback != null) callback.onError(strMessage);
                } catch (JSONException e) {
                    e.printStackTrace();

                    if (callback != null) callback.onError(context.getString(R.string.error_code));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                if (callback != null) callback.onError(context.getString(R.string.error_server));
            }
        });
    }

    /*
    * Verify password User
    */
    public void VerifyPasswordUser(final Context context, final String mobile, final String confirmCode, final String newPass, final UserListener callback) {
        String url = "https://media-api.example/wp-json/user/password/forgot/verify";
        RequestParams rp = new RequestParams();
        // The mobile number is sent under the username key, together with the reset code and the
        // new password.
        rp.add("username", mobile);
        rp.add("password", newPass);
        rp.add("code", confirmCode);
        client = new AsyncHttpClient();

        client.post(context, url, rp, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String responseText = null;
                if (responseBody != null) {
                    responseText = new String(responseBody);
                }

                try {
                    JSONObject objMain = new JSONObject(responseText);
                    String result = objMain.getString("result");

                    JSONObject objDetail = new JSONObject(result);
                    Boolean error = objDetail.getBoolean("error");
                    int errorCode = objDetail.getInt("errorCode");
                    String mess = objDetail.getString("message");
                    String strMessage;

                    switch (errorCode) {
                        case 0:
                            // Success clears both confirmation flags, sets the state to Login and
                            // stores the mobile as the username with the new password, without a
                            // separate LoginUser call.
                            AppValuesManager.setHasConfirmForgetPass(context, false);
                            AppValuesManager.setHasConfirmLogin(context, false);
                            AppValuesManager.setUserState(context, AppValuesManager.userStates.Login);
                            AppValuesManager.setUsername(context, mobile);
                            AppValuesManager.setUserPass(context, newPass);

                            if (callback != null) callback.onDone();
                            return;
                        default:
                            break;
                    }

                    Result r = new Result(context);
                    strMessage = r.parse(errorCode);
                    // A rejected code clears the stored username before onError fires; the stored
                    // password and mobile are left as they were.
                    AppValuesManager.setUsername(context, null);

                    if (callback != null) callback.onError(strMessage);
                } catch (JSONException e) {
                    e.printStackTrace();

                    if (callback != null) callback.onError(context.getString(R.string.error_code));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                if (callback != null) callback.onError(context.getString(R.string.error_server));
            }

        });
    }

    /*
     * Send Register new pin
     */
    public void NewVerifyRegisterUser(final Context context, final String mobile, final String password, final UserListener callback) {
        String url = "https://media-api.example/wp-json/user/newpin";
        RequestParams rp = new RequestParams();
        client = new AsyncHttpClient();
        // As in VerifyPasswordUser, the mobile number doubles as the username key.
        rp.add("username", mobile);
        rp.add("password", password);

        client.post(context, url, rp, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String responseText = null;
                if (responseBody != null) {
                    responseText = new String(responseBody);
                }

                try {
                    JSONObject objMain = new JSONObject(responseText);
                    String result = objMain.getString("result");

                    JSONObject objDetail = new JSONObject(result);
                    Boolean error = objDetail.getBoolean("error");
                    int errorCode = objDetail.getInt("errorCode");
                    String mess = objDetail.getString("message");
                    String strMessage;

                    switch (errorCode) {
                        // Success puts back the pending-registration state RegisterUser leaves on
                        // success, which VerifyLoginUser's success path later turns into Login.
                        case 0:
                            AppValuesManager.setHasConfirmLogin(context, true);
                            AppValuesManager.setUserState(context, AppValuesManager.userStates.Register);
                            AppValuesManager.setUserPass(context, password);
                            AppValuesManager.setUsername(context, mobile);

                            if (callback != null) callback.onDone();
                            break;
                        default:
                            Result r = new Result(context);
                            strMessage = r.parse(errorCode);
                            // errorCode 12 also wipes the stored username and password, so they
                            // cannot be read back from preferences afterwards; other codes leave
                            // them in place.
                            if (errorCode == 12) {
                                AppValuesManager.setUserPass(context, null);
                                AppValuesManager.setUsername(context, null);
                            }

                            if (callback != null) callback.onError(strMessage);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    if (callback != null) callback.onError(context.getString(R.string.error_code));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                if (callback != null) callback.onError(context.getString(R.string.error_server));
            }

        });

    }

    /*
     * Verify Login User
     */
    public void VerifyLoginUser(final Context context, final String mobile, final String password, final String confirmCode, final UserListener callback) {
        String url = "https://media-api.example/wp-json/user/verify";
        RequestParams rp = new RequestParams();
        // The mobile goes under the username key alongside the password and the confirmation code.
        rp.add("username", mobile);
        rp.add("password", password);
        rp.add("code", confirmCode);
        client = new AsyncHttpClient();

        client.post(context, url, rp, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String responseText = null;
                if (responseBody != null) {
                    responseText = new String(responseBody);
                }

                try {
                    JSONObject objMain = new JSONObject(responseText);
                    String result = objMain.getString("result");

                    JSONObject objDetail = new JSONObject(result);
                    Boolean error = objDetail.getBoolean("error");
                    int errorCode = objDetail.getInt("errorCode");
                    String mess = objDetail.getString("message");
                    String strMessage;

                    switch (errorCode) {
                        // A valid code finishes registration: the confirm-login flag drops, the
                        // state becomes Login and the mobile is stored as the username. The
                        // forget-password flag is not changed here.
                        case 0:
                            AppValuesManager.setUserPass(context, password);
                            AppValuesManager.setUsername(context, mobile);
                            AppValuesManager.setHasConfirmLogin(context, false);
                            AppValuesManager.setUserState(context, AppValuesManager.userStates.Login);
                            if (callback != null) callback.onDone();
                            return;
                        default:
                            break;
                    }

                    Result r = new Result(context);
                    strMessage = r.parse(errorCode);

                    if (callback != null) callback.onError(strMessage);
                } catch (JSONException e) {
                    e.printStackTrace();

                    if (callback != null) callback.onError(context.getString(R.string.error_code));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                if (callback != null) callback.onError(context.getString(R.string.error_server));
            }

        });


    }

    /*
    * Get Profile User
    */
    public void GetProfileUser(final Context context, final String mobile, final String password, final UserListener callback) {

        client = new AsyncHttpClient();
        String url = "https://media-api.example/wp-json/user/profile";
        RequestParams rp = new RequestParams();
        rp.add("username", mobile);
        rp.add("password", password);

        // The credentials go out as query parameters of a GET to the same path that
        // UpdateProfileUser posts to.
        client.get(context, url, rp, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String responseText = null;
                if (responseBody != null) {
                    responseText = new String(responseBody);
                }

                try {
                    JSONObject objMain = new JSONObject(responseText);
                    String result = objMain.getString("result");

                    JSONObject objDetail = new JSONObject(result);
                    Boolean error = objDetail.getBoolean("error");
                    // Unlike the other parsers, this one does not read message, so a reply without
                    // that key is still accepted.
                    int errorCode = objDetail.getInt("errorCode");

                    String strMessage;

                    switch (errorCode) {
                        case 0:

                            // The local mobile below shadows the method's parameter, so the stored
                            // mobile and username both come from the reply, while the password is
                            // the one passed in. All nine reads come before any write, so one
                            // missing key stores nothing and reports error_code.
                            int iD = objDetail.getInt("id");
                            String username = objDetail.getString("username");
                            String email = objDetail.getString("email");
                            String firstName = objDetail.getString("first_name");
                            String lastName = objDetail.getString("last_name");
                            String bio = objDetail.getString("bio");
                            String mobile = objDetail.getString("mobile");
                            String age = objDetail.getString("age");
                            String gender = objDetail.getString("gender");


                            AppValuesManager.setUsername(context, username);
                            AppValuesManager.setUserPass(context, password);
                            AppValuesManager.setUserMobile(context, mobile);
                            AppValuesManager.setUserBio(context, bio);
                            AppValuesManager.setUserEmail(context, email);
                            AppValuesManager.setUserFname(context, firstName);
                            AppValuesManager.setUserId(context, iD);
                            AppValuesManager.setUserLname(context, lastName);
                            AppValuesManager.setUserAge(context, age);
                            AppValuesManager.setUserGender(context, gender);
                            if (callback != null) callback.onDone();

                            break;

                        default:
                            Result r = new Result(context);
                            strMessage = r.parse(errorCode);

                            if (callback != null) callback.onError(strMessage);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    if (callback != null) callback.onError(context.getString(R.string.error_code));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                if (callback != null) callback.onError(context.getString(R.string.error_server));
            }
        });

    }

    /*
   * Like Post
   */
    public void LikePost(final Context context, int id, final UserListener callback) {
        final String url = "https://media-api.example/wp-json/programs/" + Integer.toString(id) + "/like";
        RequestParams rp = new RequestParams();
        client = new AsyncHttpClient();
        // The credentials are read from preferences when this method is called, so a login, logout
        // or password change made after the call does not affect this request.
        rp.add("username", AppValuesManager.getUsername(context));
        rp.add("password", AppValuesManager.getUserPass(context));

        client.post(url, rp, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String responseText = null;
                if (responseBody != null) {
                    responseText = new String(responseBody);
                }

                try {
                    JSONObject objMain = new JSONObject(responseText);
                    String result = objMain.getString("result");

                    JSONObject objDetail = new JSONObject(result);
                    Boolean error = objDetail.getBoolean("error");
                    int errorCode = objDetail.getInt("errorCode");
                    String mess = objDetail.getString("message");
                    String strMessage;

                    switch (errorCode) {
                        case 0:

                            // onDone runs before the toast is queued. The context must be an
                            // Activity, because it is cast to one to reach runOnUiThread.
                            if (callback != null) callback.onDone();

                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    // Posted through runOnUiThread so the toast is created on the
                                    // UI thread, whichever thread delivered the response.
                                    Toast.makeText(context, R.string.like_send, Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        default:
                            Result r = new Result(context);
                            strMessage = r.parse(errorCode);

                            if (callback != null) callback.onError(strMessage);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    if (callback != null) callback.onError(context.getString(R.string.error_code));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                if (callback != null) callback.onError(context.getString(R.string.error_server));
            }
        });
    }

    /*
   * Unlike Post
   */
    public void unLikePost(final Context context, int id, final UserListener callback) {
        // Follows LikePost with the unlike path, including the requirement that context be an
        // Activity for the toast.
        final String url = "https://media-api.example/wp-json/programs/" + Integer.toString(id) + "/unlike";
        RequestParams rp = new RequestParams();
        client = new AsyncHttpClient();
        rp.add("username", AppValuesManager.getUsername(context));
        rp.add("password", AppValuesManager.getUserPass(context));

        client.post(url, rp, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String responseText = null;
                if (responseBody != null) {
                    responseText = new String(responseBody);
                }

                try {
                    JSONObject objMain = new JSONObject(responseText);
                    String result = objMain.getString("result");

                    JSONObject objDetail = new JSONObject(result);
                    Boolean error = objDetail.getBoolean("error");
                    int errorCode = objDetail.getInt("errorCode");
                    String mess = objDetail.getString("message");
                    String strMessage;

                    switch (errorCode) {
                        case 0:

                            if (callback != null) callback.onDone();

                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(context, R.string.like_send, Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        default:
                            Result r = new Result(context);
                            strMessage = r.parse(errorCode);

                            if (callback != null) callback.onError(strMessage);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    if (callback != null) callback.onError(context.getString(R.string.error_code));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                if (callback != null) callback.onError(context.getString(R.string.error_server));
            }
        });
    }

    /*
    * Comment Post
    */
    public void CommentPost(final Context context, int id, String text, final UserListener callback) {
        final String url = "https://media-api.example/wp-json/programs/" + Integer.toString(id) + "/" + "comment";
        RequestParams rp = new RequestParams();
        // The comment text is sent as given, with no trimming or length check here. This method
        // stores nothing locally on success.
        rp.add("text", text);
        rp.add("username", AppValuesManager.getUsername(context));
        rp.add("password", AppValuesManager.getUserPass(context));
        client = new AsyncHttpClient();

        client.post(context, url, rp, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String responseText = null;
                if (responseBody != null) {
                    responseText = new String(responseBody);
                }

                try {
                    JSONObject objMain = new JSONObject(responseText);
                    String result = objMain.getString("result");

                    JSONObject objDetail = new JSONObject(result);
                    Boolean error = objDetail.getBoolean("error");
                    int errorCode = objDetail.getInt("errorCode");
                    String mess = objDetail.getString("message");
                    String strMessage;

                    switch (errorCode) {
                        case 0:

                            if (callback != null) callback.onDone();
                            break;
                        default:
                            Result r = new Result(context);
                            strMessage = r.parse(errorCode);

                            if (callback != null) callback.onError(strMessage);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    if (callback != null) callback.onError(context.getString(R.string.error_code));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                if (callback != null) callback.onError(context.getString(R.string.error_server));
            }
        });
    }

    /*
     * Log out User
     */
    public void LogOutUser(final Context context, final UserListener callback) {
        String url = "https://media-api.example/wp-json/user/logout";
        RequestParams rp = new RequestParams();
        client = new AsyncHttpClient();

        // Sends the stored credentials. Local values are cleared only when the server answers with
        // errorCode 0, so a failed or unparseable logout leaves everything stored as before.
        rp.add("username", AppValuesManager.getUsername(context));
        rp.add("password", AppValuesManager.getUserPass(context));

        client.post(context, url, rp, new AsyncHttpResponseHandler() {

            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String responseText = null;
                if (responseBody != null) {
                    responseText = new String(responseBody);
                }

                try {
                    JSONObject objMain = new JSONObject(responseText);
                    String result = objMain.getString("result");

                    JSONObject objDetail = new JSONObject(result);
                    Boolean error = objDetail.getBoolean("error");
                    int errorCode = objDetail.getInt("errorCode");
                    String mess = objDetail.getString("message");
                    String strMessage;

                    switch (errorCode) {
                        case 0:
                            // The state becomes Logout and ten profile and credential values are
                            // set to null before onDone, so the caller sees the cleared
                            // preferences when it is notified.
                            AppValuesManager.setUserState(context, AppValuesManager.userStates.Logout);
                            AppValuesManager.setUserLname(context, null);
                            AppValuesManager.setUserFname(context, null);
                            AppValuesManager.setUserEmail(context, null);
                            AppValuesManager.setUserAvatar(context, null);
                            AppValuesManager.setUserBio(context, null);
                            AppValuesManager.setUserMobile(context, null);
                            AppValuesManager.setUsername(context, null);
                            AppValuesManager.setUserPass(context, null);
                            AppValuesManager.setUserAge(context, null);
                            AppValuesManager.setUserGender(context, null);

                            if (callback != null) callback.onDone();
                            break;
                        default:
                            Result r = new Result(context);
                            strMessage = r.parse(errorCode);

                            if (callback != null) callback.onError(strMessage);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    if (callback != null) callback.onError(context.getString(R.string.error_code));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                if (callback != null) callback.onError(context.getString(R.string.error_server));
            }

        });


    }


}
