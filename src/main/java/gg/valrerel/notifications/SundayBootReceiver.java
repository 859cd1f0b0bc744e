package gg.valrerel.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Sets the pending verification alarms again after a reboot, since alarms do
 * not survive one.
 */
public final class SundayBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            return;
        }
        try {
            SundayAlarms.reschedulePending(context);
        } catch (Throwable throwable) {
            Log.e(
                    SundayNotificationKeys.TAG,
                    "Failed to reschedule delivery verification",
                    throwable
            );
        }
    }
}
