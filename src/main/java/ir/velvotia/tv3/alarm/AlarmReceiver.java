/*
 * Target of the pending intent that AlarmService builds; onReceive does nothing with the context
 * or intent it gets.
 */
package ir.velvotia.tv3.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent inIntent) {
    }
}
