/*
 * Forwards every broadcast it receives to AlarmService as a CREATE request with no notificationId
 * extra, started through startService.
 */
package ir.velvotia.tv3.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmSetter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, AlarmService.class);
        serviceIntent.setAction(AlarmService.CREATE);
        context.startService(serviceIntent);

    }
}
