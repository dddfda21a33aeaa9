/*
 * A background service that accepts only the CREATE and CANCEL actions, checked against an
 * IntentFilter built in the constructor, and passes them to execute. execute rebuilds a broadcast
 * PendingIntent to AlarmReceiver with request code 0 and FLAG_UPDATE_CURRENT, so it matches one
 * registered earlier with the same component and code. For CANCEL it hands that intent to
 * AlarmManager.cancel.
 */
package ir.velvotia.tv3.alarm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class AlarmService extends IntentService {

    private IntentFilter matcher;
    public static final String CREATE = "CREATE";
    public static final String CANCEL = "CANCEL";

    public AlarmService() {
        super("TAG");
        matcher = new IntentFilter();
        matcher.addAction(CREATE);
        matcher.addAction(CANCEL);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        String notificationId = intent.getStringExtra("notificationId");
        // Any other action is dropped here.
        if (matcher.matchAction(action)) {
            execute(action, notificationId);
        }
    }

    private void execute(String action, String notificationId) {
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Only cancelling is handled; CREATE schedules nothing
        if (!CREATE.equals(action) && CANCEL.equals(action)) {
            manager.cancel(pendingIntent);
        }
    }
}
