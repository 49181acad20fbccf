/*
 * Static helpers for an FM radio UI: they hold the tuning band, format frequencies, send the
 * turn-on command through a UiServiceSender, and query device state such as airplane mode,
 * headset, foreground task, keyguard and screen size. The band limits are shared static state:
 * isJapanBand may narrow them, and turnOnWithChannel and UiServiceReceiver read startFrequency
 * afterwards. So isJapanBand must run before those for the narrower band to take effect. A single
 * Toast instance is kept across showToast calls.
 */
package com.htc.fm.uiutil;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.htc.util.config.CustomizationManager;

import java.util.List;

public class FmRadioUtil {

    /**
     * Band limits are in units where 87500 displays as 87.5 (see formatFrequency). These are
     * shared mutable statics: isJapanBand can overwrite them with 76000..90000, and nothing here
     * restores the defaults.
     */
    public static int startFrequency = 87500;
    public static int stopFrequency = 108000;

    /**
     * Divides by 100, floors, then divides by 10, so digits below the hundreds place are dropped:
     * 87500 -> 875.0 -> 87.5 -> "87.5", and 87590 -> 875.9 -> 875 -> "87.5". String.format uses
     * the default locale, so the decimal separator can be a comma.
     */
    public static String formatFrequency(int nFrequency) {

        // format to XX.X
        double dbDisplayFreq = ((double) nFrequency) / 100;

        return String.format("%1$3.1f", Math.floor(dbDisplayFreq) / 10);
    }

    /**
     * Created on the first showToast call with that call's context and reused after that, so a new
     * message replaces the text of the shown toast rather than queueing another one.
     */
    private static Toast toast = null;

    /**
     * Posts the recreate to the decor view's next animation frame instead of calling it directly.
     * Any exception while getting the view or posting is printed and swallowed, leaving the
     * activity as it is.
     */
    public static void recreateActivity(Activity activity) {
        try {
            View target = activity.getWindow().getDecorView();
            target.postOnAnimation(new RecreateTask(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToast(Context context, String message) {
        LogHelper.logDebug("[COMMON]FMRadioUtil", "+showToast() toast: " + toast + ", context: " + context
                + ", msg: " + message);

        if (null == toast) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }

        toast.setText(message);
        toast.show();
        LogHelper.logDebug("[COMMON]FMRadioUtil", "-showToast()");
    }

    public static void turnOn(UiServiceSender uiServiceSender) {
        // Passes -1 as the channel, the same value sendCommand supplies when no channel is given.
        turnOnWithChannel(uiServiceSender, -1);
    }

    public static void turnOnWithChannel(UiServiceSender uiServiceSender, int userSelectedChannel) {
        LogHelper.logDebug("[COMMON]FMRadioUtil", "+turnOn() FreqUtils.FREQUENCY_START: " + startFrequency
                + ", userSelectedChannel: " + userSelectedChannel);
        // The frequency slot carries 1 when the start frequency is 76000, i.e. after isJapanBand
        // has matched the region, and -1 otherwise. Command 1 is WHAT_TURN_ON, per
        // LogHelper.getCommandName.
        if (76000 == startFrequency) {
            uiServiceSender.sendCommandWithChannel(1, 1, userSelectedChannel);
        } else {
            uiServiceSender.sendCommandWithChannel(-1, 1, userSelectedChannel);
        }

        LogHelper.logDebug("[COMMON]FMRadioUtil", "-turnOn()");
    }

    /**
     * Check whether current frequency band is Japan
     */
    public static boolean isJapanBand() {
        LogHelper.logDebug("[COMMON]FMRadioUtil", "+isJapanBand()");
        boolean bIsJapanBand = false;
        // Region is read as an int with default 0, so a missing entry counts as not Japan.
        int nRegionCode = new CustomizationManager().getReader("System", 1, false).readInt("region", 0);
        Log.d("[COMMON]FMRadioUtil", "[isJapanBand] region code == " + nRegionCode);

        if (nRegionCode == 0x0004) {
            bIsJapanBand = true;
        }

        // Only a match writes the band; a non-matching call leaves whatever the statics already
        // hold, either the defaults or an earlier 76000..90000.
        if (bIsJapanBand == true) {
            startFrequency = 76000;
            stopFrequency = 90000;
        }

        return bIsJapanBand;
    }

    public static boolean isOnAirplane(Context context) {
        LogHelper.logDebug("[COMMON]FMRadioUtil", "+isOnAirplane()");
        // A missing setting reads as 0, meaning off; any non-zero value means on.
        boolean isOn = Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        LogHelper.logDebug("[COMMON]FMRadioUtil", "-isOnAirplane()");
        return isOn;
    }

    private static Class audioManagerClass = null;

    /**
     * STREAM_FM is read by reflection because it is not a public AudioManager constant;
     * getInt(null) works because the field is static. If the class or field is absent, the stream
     * falls back to STREAM_MUSIC. A null activity skips the set but still does the lookup.
     */
    public static void setupVolumeControl(Activity activity) {
        int streamFm;
        try {
            audioManagerClass = Class.forName("android.media.AudioManager");
            streamFm = audioManagerClass.getField("STREAM_FM").getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
            streamFm = AudioManager.STREAM_MUSIC;
        }
        if (activity != null) {
            LogHelper.logDebug("[COMMON]FMRadioUtil", "setVolumeControlStream : " + streamFm);
            activity.setVolumeControlStream(streamFm);
        }
    }

    public static boolean isWiredHeadsetOn(Context context) {
        LogHelper.logDebug("[COMMON]FMRadioUtil", "+isWiredHeadsetOn()");
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        boolean isWiredHeadsetOn = audioManager.isWiredHeadsetOn();
        LogHelper.logDebug("[COMMON]FMRadioUtil", "-isWiredHeadsetOn() isWiredHeadsetOn: "
                + isWiredHeadsetOn);

        return isWiredHeadsetOn;
    }

    public static boolean isForeground(Context context) {
        LogHelper.logDebug("[COMMON]FMRadioUtil", "+isForeground()");
        boolean bIsForeground = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is fetched. The app counts as foreground when that task's top activity
        // belongs to the caller's package, and an empty list gives false.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);

        if (tasks.size() > 0) {
            ActivityManager.RunningTaskInfo task = tasks.get(0);
            String packageName = task.topActivity.getPackageName();
            LogHelper.logDebug("[COMMON]FMRadioUtil", "  isForeground() packageName: " + packageName);

            if (context.getPackageName().equals(packageName)) {
                bIsForeground = true;
            }
        }

        LogHelper.logDebug("[COMMON]FMRadioUtil", "-isForeground() " + bIsForeground);
        return bIsForeground;
    }

    public static boolean isLockScreenMode(Context context) {
        LogHelper.logDebug("[COMMON]FMRadioUtil", "+isLockScreenMode()");
        boolean result = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
        LogHelper.logDebug("[COMMON]FMRadioUtil", "-isLockScreenMode() result: " + result);
        return result;
    }

    public static boolean isWvgaDevice(Context ctx) {
        final DisplayMetrics metrics = new DisplayMetrics();
        boolean bIsWVGADevice = false;

        WindowManager windowMgr = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);

        if (windowMgr != null) {
            windowMgr.getDefaultDisplay().getMetrics(metrics);
            LogHelper.logDebug("[COMMON]FMRadioUtil", "Device size  height = " + metrics.heightPixels
                    + " width=" + metrics.widthPixels);
            // Either side at or below 480 pixels counts: 480x800 gives true, 720x1280 gives false.
            // A null WindowManager also gives false.
            if (metrics.heightPixels <= 480 || metrics.widthPixels <= 480) {
                bIsWVGADevice = true;
            }

            LogHelper.logDebug("[COMMON]FMRadioUtil", "bIsWVGADevice = " + bIsWVGADevice);
        } else {
            LogHelper.logDebug("[COMMON]FMRadioUtil", "isWVGA check Window Manager is null");
        }

        return bIsWVGADevice;
    }

}
