/*
 * Implements IFMBtsUtils by keeping the tuner's ongoing status-bar notification in step with the
 * current frequency, switching audio back to the headset and holding the band limits. Both
 * notification builders write FMDef.Frequency, post under id 1 and do nothing while
 * FMUtils.HeadSetPlugged is false. cancelNotification removes that same id 1, and the int overload
 * wraps the frequency in a reused Preset before delegating. getFreq turns the stored frequency
 * into the MHz label shown in the notification. The band limits are static, so setStartFreq and
 * setEndFreq change what every instance's getters return.
 */
package com.htc.fm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class FMBtsUtils implements IFMBtsUtils {
    private static final String TAG = "FMBtsUtils";
    /**
     * Lower band limit, shared by all instances; 87500 formats through getFreq as 87.5.
     */
    public static int mStartFreq = 87500;
    /**
     * Upper band limit; 108000 formats through getFreq as 108.0.
     */
    public static int mEndFreq = 108000;
    /**
     * Scratch preset reused by updateNotification(Context, int); it is created on first use and
     * overwritten on each call.
     */
    private Preset mPreset = null;

    /**
     * Returns true without doing any work; stopBts does the same.
     */
    @Override
    public boolean startBts(Context context) {
        return true;
    }

    @Override
    public boolean stopBts(Context context) {
        return true;
    }

    @Override
    public void resetAudioPath() {
        FMLog.d(TAG, "[FMBtsUtils] resetAudioPath()");
        long st, et;
        // Acts only while a headset is plugged; otherwise the audio path is left as it is.
        if (FMUtils.isHeadsetPlugged()) {
            st = System.currentTimeMillis();
            int audioPath = FMUtils.getAudioPath();
            et = System.currentTimeMillis();
            FMLog.d(TAG, "    [FM]!!!! @@@@ get audio path:" + audioPath + "  " + (et - st) + "ms");

            st = System.currentTimeMillis();

            // Any path other than speaker is left unchanged; the logged timings measure how long
            // the read and the switch each took.
            if (audioPath == FMDef.AUDIO_PATH_SPEAKER) {
                // Switch back to the headset path.
                FMLog.d(TAG, "[FMBtsUtils] [AudioHardware] " + "FMUtils.setAudioPath(FMDef.AUDIO_PATH_HEADSET)()");
                FMUtils.setAudioPath(FMDef.AUDIO_PATH_HEADSET);
            }
            et = System.currentTimeMillis();
            FMLog.d(TAG, "    [FM]!!!! @@@@ set audio path:" + audioPath + "  " + (et - st) + "ms");
        }
    }

    /**
     * Static twin of updateNotification(Context, Preset) that builds and posts the same
     * notification without needing an instance.
     */
    public static void updateStatusBar(Context context, Preset preset) {
        NotificationManager nm;
        Notification mNotifyStatus;
        RemoteViews mRemoteViews;
        String channelName;

        // While the headset is out, nothing is posted and FMDef.Frequency stays untouched; a null
        // preset is ignored the same way.
        if (FMUtils.HeadSetPlugged == false) {
            FMLog.d(TAG, "!!!! @@@@@@ updateNotification() failed due to Headset unplugged!");
        } else {
            if (preset != null) {
                // Records the preset's frequency as the current one before any notification work
                // is done.
                FMDef.Frequency = preset.freq;
                FMLog.d(TAG, "!!!! @@@@@@@@ mNowFreq(" + FMDef.Frequency + ") freq(" + preset.freq + ")");

                nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.fm_statusbar);
                mRemoteViews.setImageViewResource(R.id.icon, R.drawable.stat_notify_radio_on);
                mRemoteViews.setTextViewText(R.id.trackname, context.getString(R.string.fmtunnerlabel));
                channelName = preset.title;
                // A null or empty title adds no suffix: freq 101160 with title Jazz gives "101.2
                // MHz (Jazz)", and with no title it gives "101.2 MHz".
                if (channelName == null) {
                    channelName = "";
                }
                if (channelName.length() > 0) {
                    channelName = " (" + channelName + ")";
                }
                mRemoteViews.setTextViewText(R.id.channeltitle, getFreq(preset.freq) + " MHz" + channelName);

                Intent intent = new Intent("com.htc.fm.TUNNER_VIEWER");
                // CLEAR_TOP makes a tap reuse a running tuner viewer and close the activities
                // above it, instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                mNotifyStatus = new Notification();
                mNotifyStatus.contentView = mRemoteViews;
                // The ongoing flag keeps the user from swiping the entry away; it is removed
                // through cancelNotification.
                mNotifyStatus.flags |= Notification.FLAG_ONGOING_EVENT;
                mNotifyStatus.icon = R.drawable.stat_notify_radio_on;

                intent.putExtra("channel", preset.freq);
                mNotifyStatus.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

                // Id 1 is shared with the other builder and with cancelNotification, so each post
                // replaces the entry that was showing.
                nm.notify(1, mNotifyStatus);
            }
        }
    }

    /**
     * Runs the same steps as updateStatusBar and differs only in its log text, so a change to one
     * should be made in the other too.
     */
    @Override
    public void updateNotification(Context context, Preset preset) {
        NotificationManager nm;
        Notification mNotifyStatus;
        RemoteViews mRemoteViews;
        String channelName;

        if (FMUtils.HeadSetPlugged == false) {
            FMLog.d(TAG, "[FMBtsUtils][FMTuner] updateNotification() failed due to Headset unplugged!");
        } else {
            if (preset != null) {
                FMDef.Frequency = preset.freq;
                FMLog.d(TAG, "[FMBtsUtils][FMTuner] updateNotification() mNowFreq(" + FMDef.Frequency + ") " + preset);

                nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.fm_statusbar);
                mRemoteViews.setImageViewResource(R.id.icon, R.drawable.stat_notify_radio_on);
                mRemoteViews.setTextViewText(R.id.trackname, context.getString(R.string.fmtunnerlabel));
                channelName = preset.title;
                if (channelName == null) {
                    channelName = "";
                }

                if (channelName.length() > 0) {
                    channelName = " (" + channelName + ")";
                }
                mRemoteViews.setTextViewText(R.id.channeltitle, getFreq(preset.freq) + " MHz" + channelName);

                Intent intent = new Intent("com.htc.fm.TUNNER_VIEWER");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                mNotifyStatus = new Notification();
                mNotifyStatus.contentView = mRemoteViews;
                mNotifyStatus.flags |= Notification.FLAG_ONGOING_EVENT;
                mNotifyStatus.icon = R.drawable.stat_notify_radio_on;

                intent.putExtra("channel", preset.freq);
                mNotifyStatus.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

                nm.notify(1, mNotifyStatus);
            }
        }
    }

    @Override
    public void updateNotification(Context context, int freq) {
        if (mPreset == null) {
            mPreset = new Preset();
        }

        // Clears any title left from an earlier call, so the label shows only the frequency; for
        // example 95000 becomes "95.0 MHz".
        mPreset.title = "";
        mPreset.freq = freq;

        FMLog.d(TAG, "[FMBtsUtils][FMTuner] mNowFreq(" + FMDef.Frequency + ") freq(" + freq + ") #2");
        updateNotification(context, mPreset);
    }

    /**
     * Removes the entry posted under id 1 by either builder; it does nothing if no entry is
     * showing.
     */
    @Override
    public void cancelNotification(Context context) {
        FMLog.d(TAG, "[FMBtsUtils][FMTuner] cancelNotification()");
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        nm.cancel(1);
    }

    /**
     * Turns kHz into MHz with one decimal. It rounds up only when the last two digits exceed 50,
     * so 101160 gives "101.2", 101960 gives "102.0" and 101150 gives "101.1".
     */
    private static String getFreq(long freq) {
        long Mhz = freq / 1000;
        long lFraction = freq % 1000;

        // Recurses at most once: a remainder of 51 to 99 plus 50 gives 1 to 49 in the next call.
        // Only the last two digits decide rounding, so 101149 still gives "101.1".
        if (lFraction % 100 > 50) {
            return getFreq(freq + 50);
        }

        return Mhz + "." + (lFraction / 100);
    }

    /**
     * Changes the static limit for every instance, not only for one.
     */
    public static void setStartFreq(int startFreq) {
        mStartFreq = startFreq;
    }

    public static void setEndFreq(int endFreq) {
        mEndFreq = endFreq;
    }

    /**
     * Reads the shared static limit, so it reflects the latest setStartFreq call made anywhere.
     */
    @Override
    public int getStartFreq() {
        return mStartFreq;
    }

    @Override
    public int getEndFreq() {
        return mEndFreq;
    }
}
