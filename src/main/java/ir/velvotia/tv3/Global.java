/*
 * Application subclass that starts crash and analytics reporting, builds a shared Picasso with a
 * custom memory cache, and keeps the signed-in user's profile in SharedPreferences through static
 * getters and setters. On every launch it starts AccessTokenTask, whose success stores the
 * returned profile and then chains RegisterNotificationTokenTask. Once per app version it also
 * starts ReportApplicationInfo. setupActionBar wires a custom action-bar layout for any activity,
 * including a live button that fetches the stream URL through LiveServiceTask and caches it in
 * memory. All static helpers read applicationContext, which is set in onCreate, so they work only
 * after the application has been created.
 */
package ir.velvotia.tv3;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import ir.velvotia.tv3.util.CustomLruCache;
import ir.velvotia.tv3.util.ExecutionTime;
import ir.velvotia.tv3.util.WebAPIUtil;
import ir.velvotia.tv3.util.WebAPIUtil.RestResult;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class Global extends Application {
    static private Context applicationContext;

    /**
     * Held only in memory. It stays empty until LiveServiceTask succeeds and is empty again after
     * a process restart, so the live button fetches the URL again then.
     */
    private static String liveStreamURL = "";
    /**
     * True while LiveServiceTask is running. It is set and cleared in the task's main-thread
     * callbacks, so a tap during a request does nothing instead of starting a second one.
     */
    private static boolean liveInProgress = false;
    /**
     * Stays null if building it below throws, since the exception is only logged.
     */
    public static Picasso mPicasso;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Answers());
        Fabric.with(this, new Crashlytics());

        // Set before any task is started below, because every preference helper and task callback
        // reads it.
        applicationContext = this.getApplicationContext();

        try {
            LruCache memoryCache = new CustomLruCache(getApplicationContext());
            mPicasso = new Picasso
                    .Builder(getApplicationContext())
                    .memoryCache(memoryCache)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Report the application info once per app version (42)
        String lstApplicationVersion = getLastCheckVersion();
        // An empty value means never reported and is read as 0. Example: on first launch "" gives
        // 0, and 0 < 42, so the report runs; after it stores "42", 42 is not below 42 and the
        // report is skipped. A stored value that is not a number makes Integer.valueOf throw here.
        int nLstApplicationVersion = lstApplicationVersion.isEmpty() ? 0 : Integer.valueOf(lstApplicationVersion);
        if (nLstApplicationVersion < 42) {
            new ReportApplicationInfo().execute();
        }

        // Runs on every launch, independently of the version report, so the two requests may
        // finish in either order.
        new AccessTokenTask().execute();
    }

    /**
     * Inflates layoutResourceID with no parent and attaches click handlers to whichever known ids
     * the layout contains. It then installs the result as the activity's custom action-bar view.
     * Each lookup is null-checked, so a layout may leave out any of these views. The activity's
     * content view and support action bar must already be set, because the drawer and the action
     * bar are looked up from the activity.
     */
    public static void setupActionBar(final AppCompatActivity activity, int layoutResourceID) {
        DrawerLayout mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Activities without a drawer skip the listener entirely.
        if(mDrawerLayout != null) {
            mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    // Get the activity's most recently focused view.
                    View inputView = activity.getCurrentFocus();
                    if (inputView != null) {
                        // Force the virtual keyboard to hide.
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
                    }

                    // Invalidating on both open and close makes the activity rebuild its options
                    // menu for the new drawer state.
                    activity.invalidateOptionsMenu();
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    activity.invalidateOptionsMenu();
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                }
            });
        }

        View vActionBar = LayoutInflater.from(activity).inflate(layoutResourceID, null);

        View tvDrawerSwitch = vActionBar.findViewById(R.id.tvDrawerSwitch);
        if (tvDrawerSwitch != null) {
            tvDrawerSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The drawer is looked up again at click time. It sits on the right edge, so
                    // Gravity.RIGHT is used for the check and for both actions.
                    DrawerLayout mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
                    if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.RIGHT);
                    }
                }
            });
        }

        View tvLivePlay = vActionBar.findViewById(R.id.tvLivePlay);
        if (tvLivePlay != null) {
            tvLivePlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // There are three cases. With no URL and no request running, a fetch starts
                    // and opens the player itself when it succeeds. With a cached URL, the player
                    // opens directly. With no URL and a request running, the tap is ignored.
                    if (getLiveStreamURL().isEmpty() && !liveInProgress) {
                        new LiveServiceTask().execute();
                    } else if (!getLiveStreamURL().isEmpty()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(getLiveStreamURL()), "video/*");
                        // Required because the intent is started from the application context, not
                        // from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        applicationContext.startActivity(intent);
                    }
                }
            });
        }

        View tvBack = vActionBar.findViewById(R.id.tvBack);
        if (tvBack != null) {
            tvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }
        // A layout may use either tvBack or back; both behave the same.
        if (vActionBar.findViewById(R.id.back) != null) {
            vActionBar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }

        View tvSearch = vActionBar.findViewById(R.id.search);
        if (tvSearch != null) {
            tvSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In any other activity the search tap does nothing.
                    if (activity instanceof ProgramDetailActivity) {
                        ProgramDetailActivity p = (ProgramDetailActivity) activity;
                        p.searchEpisode();
                    }
                }
            });
        }

        View tvShare = vActionBar.findViewById(R.id.tvShare);
        if (tvShare != null) {
            tvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Assumes the hosting activity is a NewsDetailActivity and reads its public
                    // shareBody and shareTitle fields.
                    NewsDetailActivity activity = (NewsDetailActivity) v.getContext();
                    String shareBody = activity.shareBody;
                    String shareSubject = activity.shareTitle;

                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    activity.startActivity(Intent.createChooser(sharingIntent, "Share via"));
                }
            });
        }

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);

            // MATCH_PARENT on both axes lets the custom view fill the whole bar; title, logo, home
            // and up are all turned off above.
            ActionBar.LayoutParams actionbarParams =
                    new ActionBar.LayoutParams(
                            ActionBar.LayoutParams.MATCH_PARENT,
                            ActionBar.LayoutParams.MATCH_PARENT);

            actionBar.setCustomView(vActionBar, actionbarParams);
        }
    }

    /**
     * Copies each field present in the server's user object into preferences and leaves absent
     * fields unchanged. A JSON null read with getString comes back as the text null, which the
     * replace turns into an empty string. An exception stops the remaining fields from being
     * copied and is only logged.
     */
    public static void setUserDetail(JSONObject jsonResult) {
        try {
            if (jsonResult.has("id")) {
                setUserID(jsonResult.getString("id").replace("null", ""));
            }
            if (jsonResult.has("accessToken")) {
                setAccessToken(jsonResult.getString("accessToken").replace("null", ""));
            }
            if (jsonResult.has("imagePath")) {
                setImagePath(jsonResult.getString("imagePath").replace("null", ""));
            }
            if (jsonResult.has("name")) {
                setName(jsonResult.getString("name").replace("null", ""));
            }
            if (jsonResult.has("family")) {
                setFamily(jsonResult.getString("family").replace("null", ""));
            }
            if (jsonResult.has("status")) {
                setUserStatus(jsonResult.getString("status").replace("null", ""));
            }
            if (jsonResult.has("email")) {
                setEmail(jsonResult.getString("email").replace("null", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the server which app version and device this user runs. Version 42 is recorded as
     * reported only when the server answers 204, so any other answer, including a failure, leads
     * to another attempt on the next launch.
     */
    private static class ReportApplicationInfo extends AsyncTask<Void, Void, RestResult> {
        private ExecutionTime executionTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            executionTime = new ExecutionTime();
        }

        @Override
        protected RestResult doInBackground(Void... voids) {
            try {
                String serviceURL = String.format("https://api.streaming.example/v2.0/users/%s/apps", getUserID());
                // getDeviceId needs the phone-state permission; without it, the SecurityException
                // falls into the catch below.
                TelephonyManager telManager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                HashMap<String, String> parameter = new HashMap<>();
                parameter.put("appVersion", String.valueOf(42));
                parameter.put("platform", String.valueOf(1));
                parameter.put("udid", telManager.getDeviceId());

                String encodedParameter = WebAPIUtil.getEncodedJsonParameter(parameter, false);
                ByteArrayEntity bufferParameter = new ByteArrayEntity(encodedParameter.getBytes("UTF-8"));
                return WebAPIUtil.requestPost(serviceURL, bufferParameter);
            } catch (Exception e) {
                e.printStackTrace();
                // Status 0 matches none of the checks in onPostExecute, so a failed request is
                // only logged.
                return new RestResult(0, e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(RestResult restResult) {
            super.onPostExecute(restResult);
            if (restResult.getStatusCode() == 204) {
                setLastCheckVersion(String.valueOf(42));
            }
            liveInProgress = false;
            executionTime.showTimeInLog("ReportApplicationInfo");
        }
    }

    /**
     * Non-static, so it needs a Global instance; it is started only from onCreate.
     */
    private class AccessTokenTask extends AsyncTask<Void, Void, RestResult> {
        private ExecutionTime executionTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            executionTime = new ExecutionTime();
        }

        @Override
        protected RestResult doInBackground(Void... urls) {
            try {
                String serviceURL = "https://api.streaming.example/v2.0/users";
                return WebAPIUtil.requestGetRest(serviceURL);
            } catch (Exception e) {
                e.printStackTrace();
                return new RestResult(0, e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(RestResult restResult) {
            super.onPostExecute(restResult);
            try {
                // On 200, the profile is stored first and only then is the notification token
                // registered, because that task builds its URL from the user id just saved.
                // SharedPreferences returns values written with apply from memory at once, so the
                // new id is visible. On 401, the stored identity is cleared; other codes change
                // nothing.
                if (restResult.getStatusCode() == 200) {
                    final JSONObject jsonResult = new JSONObject(restResult.getResultContent());
                    Global.setUserDetail(jsonResult);
                    new RegisterNotificationTokenTask().execute();
                } else if (restResult.getStatusCode() == 401) {
                    Global.signOut();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                executionTime.showTimeInLog("AccessTokenTask");
            }
        }
    }

    /**
     * Sends the device id and the Firebase messaging token to the user's notificationToken
     * endpoint with a PUT. The result is only logged, so a failed registration is not retried
     * here.
     */
    public static class RegisterNotificationTokenTask extends AsyncTask<Void, Void, RestResult> {
        private ExecutionTime executionTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            executionTime = new ExecutionTime();
        }

        @Override
        protected RestResult doInBackground(Void... voids) {
            try {
                String serviceURL = String.format("https://api.streaming.example/v2.0/users/%s/notificationToken", getUserID());
                TelephonyManager telManager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                HashMap<String, String> parameter = new HashMap<>();
                parameter.put("udid", telManager.getDeviceId());
                parameter.put("token", FirebaseInstanceId.getInstance().getToken());
                parameter.put("platform", String.valueOf(1));
                parameter.put("appVersion", String.valueOf(42));

                String encodedParameter = WebAPIUtil.getEncodedJsonParameter(parameter, false);
                ByteArrayEntity bufferParameter = new ByteArrayEntity(encodedParameter.getBytes("UTF-8"));

                return WebAPIUtil.requestPut(serviceURL, bufferParameter);
            } catch (Exception e) {
                e.printStackTrace();
                return new RestResult(0, e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(RestResult restResult) {
            super.onPostExecute(restResult);
            if (restResult.getStatusCode() == 204) {
                Log.d("NotificationToken", "204");
            }
            executionTime.showTimeInLog("RegisterNotificationTokenTask");
        }
    }

    /**
     * Generates a random UUID the first time, when the stored value is empty, and saves it. Later
     * calls return the same value until preferences are cleared.
     */
    public static String getUUID() {
        String uuid = getPreferenceValue("udid");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            setUUID(uuid);
        }
        return uuid;
    }

    public static void setUUID(String value) {
        setPreferenceValue("udid", value);
    }

    public static String getUserID() {
        // As with the other profile getters, every occurrence of the text null is removed, so a
        // missing or null value reads as an empty string.
        return getPreferenceValue("userID").replace("null", "");
    }

    public static void setUserID(String value) {
        setPreferenceValue("userID", value);
    }

    public static String getPhone() {
        return getPreferenceValue("phone").replace("null", "");
    }

    public static void setPhone(String value) {
        setPreferenceValue("phone", value);
    }

    public static String getAccessToken() {
        return getPreferenceValue("accessToken").replace("null", "");
    }

    public static void setAccessToken(String value) {
        setPreferenceValue("accessToken", value);
    }

    public static String getImagePath() {
        return getPreferenceValue("imagePath").replace("null", "");
    }

    public static void setImagePath(String value) {
        setPreferenceValue("imagePath", value);
    }

    public static String getName() {
        return getPreferenceValue("name").replace("null", "");
    }

    public static void setName(String value) {
        setPreferenceValue("name", value);
    }

    public static String getFamily() {
        return getPreferenceValue("family").replace("null", "");
    }

    public static void setFamily(String value) {
        setPreferenceValue("family", value);
    }

    public static String getServerTime() {
        return getPreferenceValue("serverTime").replace("null", "");
    }


    public static void setServerTime(String value) {
        setPreferenceValue("serverTime", value);
    }

    public static String getUserStatus() {
        return getPreferenceValue("status").replace("null", "");
    }

    public static void setUserStatus(String value) {
        setPreferenceValue("status", value);
    }

    public static String getEmail() {
        return getPreferenceValue("email").replace("null", "");
    }

    public static void setEmail(String value) {
        setPreferenceValue("email", value);
    }

    public static String getLastCheckVersion() {
        // Unlike the profile getters, the value is returned without stripping; onCreate treats an
        // empty result as version 0.
        return getPreferenceValue("checkVersion");
    }

    public static void setLastCheckVersion(String value) {
        setPreferenceValue("checkVersion", value);
    }

    /**
     * Clears the identity and profile by writing empty strings. The device UUID, the server time
     * and the last reported version are kept.
     */
    public static void signOut() {
        setAccessToken("");
        setUserID("");
        setPhone("");
        setImagePath("");
        setName("");
        setFamily("");
        setUserStatus("");
        setEmail("");
    }

    public static String getLiveStreamURL() {
        return liveStreamURL;
    }

    public static void setLiveStreamURL(String value) {
        liveStreamURL = value;
    }

    /**
     * Fetches the live stream URL, caches it and immediately opens it in an external video player.
     * liveInProgress is raised in onPreExecute and cleared first in onPostExecute, whatever the
     * result.
     */
    public static class LiveServiceTask extends AsyncTask<Void, Void, RestResult> {
        ExecutionTime executionTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            liveInProgress = true;
            executionTime = new ExecutionTime();
        }

        @Override
        protected RestResult doInBackground(Void... parameter) {
            try {
                String serviceURL = "https://api.streaming.example/v2.0/liveurl";
                return WebAPIUtil.requestGetRest(serviceURL);
            } catch (Exception e) {
                e.printStackTrace();
                return new RestResult(0, e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(RestResult restResult) {
            super.onPostExecute(restResult);
            liveInProgress = false;
            try {
                if (restResult.getStatusCode() == 200) {
                    JSONObject jsonResult = new JSONObject(restResult.getResultContent());
                    // getString throws if url is absent, so in that case nothing is cached or
                    // opened.
                    String url = jsonResult.getString("url");
                    setLiveStreamURL(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(getLiveStreamURL()), "video/*");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    applicationContext.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            executionTime.showTimeInLog("LiveServiceTask");
        }
    }

    // Each key is kept in its own preferences file named after the key
    private static String getPreferenceValue(String paramKey) {
        SharedPreferences sharedPref = applicationContext.getSharedPreferences(paramKey, Context.MODE_PRIVATE);
        // Returns an empty string when the key has never been written; getUUID and onCreate use
        // that as the not-set signal.
        return sharedPref.getString(paramKey, "");
    }

    private static void setPreferenceValue(String paramKey, String value) {
        SharedPreferences sharedPref = applicationContext.getSharedPreferences(paramKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferenceEditor = sharedPref.edit();
        // Strips the text null before storing. A null value itself throws here, so callers clear
        // fields by passing empty strings.
        preferenceEditor.putString(paramKey, value.replace("null", ""));
        preferenceEditor.apply();
    }
}
