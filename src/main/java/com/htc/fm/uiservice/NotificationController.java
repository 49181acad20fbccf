/*
 * Builds the ongoing FM notification, which shows the app name, the tuned frequency with its unit
 * label and an optional preset name, and opens the tuner screen when tapped. getNotification only
 * returns a notification without a preset name for the caller to use, while updateNotification
 * posts one under id 1 and cancelNotification removes that same id.
 */
package com.htc.fm.uiservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;

import com.htc.fm.R;
import com.htc.fm.storage.database.Preset;
import com.htc.fm.uiutil.FmRadioUtil;
import com.htc.fm.uiutil.LogHelper;
import com.htc.fm.uiutil.ThemeResources;

/**
 * The class NotificationController provide methods to build or update notification
 * with preset
 */
public class NotificationController {
    private final NotificationManager notificationManager;

    private final Context context;

    /**
     * Class constructor
     * 
     * @param context
     *            Android context
     */
    public NotificationController(final Context context) {
        LogHelper
                .logDebug("[UISERVICE]NotificationController", "+NotificationUpdater() context: " + context);

        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        this.context = context;

        LogHelper.logDebug("[UISERVICE]NotificationController",
                "-NotificationUpdater() NotificationManager: " + notificationManager);
    }

    /**
     * Shared by both public builders, so any change to layout, colour or tap target applies to
     * each.
     */
    private Notification buildNotification(final int freq, final Preset preset) {
        LogHelper.logDebug("[UISERVICE]NotificationController", "+getNotificationByFreq() freq: " + freq
                + ", preset: " + preset);

        String presetNameStr = "";

        // Blank or whitespace-only names are skipped, and a name like " Jazz " becomes "(Jazz)".
        if ((null != preset) && (null != preset.getName()) && (preset.getName().trim().length() > 0)) {
            presetNameStr = "(" + preset.getName().trim() + ")";
        }

        final Intent intent = new Intent("com.htc.fm.TUNNER_VIEWER");
        
        // The themed wrapper is the source of the bar colour passed to setColor below.
        final ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.HtcDeviceDefault_CategoryThree);
        com.htc.lib1.cc.c.c.a(wrapper, 3);
        
        // With no preset name the text still ends with a separator space, for example the
        // formatted frequency, a space, the unit label and a trailing space.
        final Notification n = new Notification.Builder(context)
        .setContentTitle(context.getResources().getString(R.string.fm_app_name))
        .setContentText(FmRadioUtil.formatFrequency(freq) + " " + context.getResources().getString(R.string.fm_label_mhz) + " " + presetNameStr)
        .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
        .setSmallIcon(R.drawable.stat_notify_radio_on)
        .setColor(ThemeResources.getBarColor(wrapper))
        .setPriority(6)
        .build();

        com.htc.lib1.cc.c.r.a(n, "EXTRA_HTC_FEATURE_SPECIAL_PRIORITY");

        LogHelper.logDebug("[UISERVICE]NotificationController", "-getNotificationByFreq()");

        return n;
    }

    /**
     * Nothing is posted here, so the caller decides how the returned notification is shown.
     */
    public Notification getNotification(final int freq) {
        LogHelper.logDebug("[UISERVICE]NotificationController", "+getNotification() freq: " + freq);

        Notification n = buildNotification(freq, null);

        LogHelper.logDebug("[UISERVICE]NotificationController", "-getNotification()");

        return n;
    }

    public void cancelNotification() {
        LogHelper.logDebug("[UISERVICE]NotificationController", "+cancelNotification()");

        // Id 1 must match the id used in updateNotification, or the posted notification would stay
        // visible.
        notificationManager.cancel(1);

        LogHelper.logDebug("[UISERVICE]NotificationController", "-cancelNotification()");
    }

    public void updateNotification(final int freq, final Preset preset) {
        LogHelper.logDebug("[UISERVICE]NotificationController", "+updateNotification()" + " freq: " + freq
                + ", preset: " + preset);

        Notification n = buildNotification(freq, preset);
        // Posting under the same fixed id replaces the previous notification instead of adding a
        // second one.
        notificationManager.notify(1, n);
       
        LogHelper.logDebug("[UISERVICE]NotificationController", "-updateNotification()");
    }
}
