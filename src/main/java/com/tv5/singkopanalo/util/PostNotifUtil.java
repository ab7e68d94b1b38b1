/*
 * scheduleNotification packs the id, title and message into a broadcast intent addressed to this
 * receiver and sets an alarm for it. When the alarm fires, onReceive reads those extras and posts
 * a notification under the same id.
 */
package com.tv5.singkopanalo.util;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.synoro.qwizard.android.core.utils.LogMe;
import com.tv5.singkopanalo.R;

/**
 * Schedules a notification with the {@link AlarmManager} and posts it when the alarm goes off.
 */
public class PostNotifUtil extends BroadcastReceiver {
    private static final String TAG = PostNotifUtil.class.getSimpleName();
    /**
     * These keys are shared by the scheduling and receiving sides, so both must use the same
     * names.
     */
    private static final String EXTRA_ID = "notif_id";
    private static final String EXTRA_TITLE = "notif_title";
    private static final String EXTRA_MESSAGE = "notif_message";

    public static void scheduleNotification(Context context, int id, String title, String message, long triggerAtMs) {
        LogMe.d(TAG, "scheduleNotification id: " + id + " at: " + triggerAtMs);
        Intent intent = new Intent(context, PostNotifUtil.class);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MESSAGE, message);
        // The id doubles as the request code, so alarms with different ids coexist. A second call
        // with the same id replaces the earlier alarm, and FLAG_UPDATE_CURRENT gives it the new
        // title and message.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP reads triggerAtMs as wall-clock epoch milliseconds and wakes the device when
        // the time comes.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMs, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_singkopanalo)
                .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                .setContentText(intent.getStringExtra(EXTRA_MESSAGE))
                .setAutoCancel(true);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A later notification with the same id replaces the one shown; a missing id falls back to
        // 0.
        notificationManager.notify(intent.getIntExtra(EXTRA_ID, 0), builder.build());
    }
}
