package ir.velvotia.tv3.util;

import android.content.Context;

import ir.velvotia.tv3.R;

/**
 * Turns an error code of the older API into a message for the user.
 */
public class Result {

    private Context context;

    public Result(Context context) {
        this.context = context;
    }

    public String parse(int errorCode) {
        switch (errorCode) {
            case 12:
                return context.getString(R.string.error_wrong_user_password);
            case 14:
            case 16:
                return context.getString(R.string.error_not_confirmed);
            default:
                return context.getString(R.string.error_result, errorCode);
        }
    }
}
