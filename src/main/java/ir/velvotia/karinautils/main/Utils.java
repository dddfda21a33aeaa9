package ir.velvotia.karinautils.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ir.velvotia.tv3.R;
import ir.velvotia.tv3.util.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Connection and intent helpers of the older screens.
 */
public class Utils {

    public static boolean isConnected(Context context) {
        return NetworkUtil.hasNetworkConnection(context);
    }

    public static String encodeURL(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Tells that there is no internet, in a dialog closed by a button with the given text.
     */
    public static void showNoInternetConnectionDialogOfflineMsg(Context context, boolean cancelable, String buttonText) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.MSG_NO_INTERNET)
                .setCancelable(cancelable)
                .setPositiveButton(buttonText, null)
                .show();
    }

    public static void openWebsite(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
