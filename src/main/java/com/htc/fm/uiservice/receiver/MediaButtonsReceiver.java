/*
 * Turns headset and media key presses into service intents for the FM radio, and tracks whether
 * this app holds the media button registration. Register and unregister inform AudioManager and
 * store 1 or 0 under MediaButtonEvent in the SharedPref preferences. onReceive reads that flag and
 * ignores every key while it is not 1. Previous and next act on key down and are throttled to one
 * press per 500 ms through a static timestamp that key up clears. Play/pause and headset hook act
 * on key up, and both send the same intent.
 */
package com.htc.fm.uiservice.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.htc.fm.uiservice.FMRadioServiceIntentBuilder;
import com.htc.fm.uiutil.LogHelper;

public class MediaButtonsReceiver extends BroadcastReceiver
{
    /**
     * Static, so it outlives each receiver instance within the process; 0 means no recent press is
     * being throttled.
     */
    private static long lastPressTimestamp = 0;

    public static ComponentName getComponentName(Context paramContext)
    {
        return new ComponentName(paramContext.getPackageName(), MediaButtonsReceiver.class.getName());
    }

    private KeyEvent getKeyEvent(Context context, Intent intent)
    {
        LogHelper.logDebug("[UISERVICE]MediaButtonsReceiver", "+getKeyEvent()");
        KeyEvent event = null;

        // The key event is read only when the stored ownership flag is 1. Otherwise null is
        // returned and onReceive does nothing.
        if (isMediaButtonsOwn(context))
        {
            event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        }
        LogHelper.logDebug("[UISERVICE]MediaButtonsReceiver", "-getKeyEvent() event: " + event);

        return event;
    }

    public static void registerMediaButtonReceiver(Context paramContext, AudioManager paramAudioManager)
    {
        LogHelper.logDebug("[UISERVICE]MediaButtonsReceiver", "+registerMediaButtonReceiver()");
        paramAudioManager.registerMediaButtonEventReceiver(MediaButtonsReceiver.getComponentName(paramContext));
        LogHelper.logDebug("[UISERVICE]MediaButtonsReceiver", "now registerMediaButtonReceiver()");
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so isMediaButtonsOwn sees the new flag right away.
        SharedPreferences sharedpreferences = paramContext.getSharedPreferences("SharedPref", 0);

        if (sharedpreferences != null)
        {
            LogHelper.logDebug("[UISERVICE]MediaButtonsReceiver", "Medai button event: register");
            sharedpreferences.edit().putInt("MediaButtonEvent", 1).apply();
        }
        else
        {
            LogHelper.logError("[UISERVICE]MediaButtonsReceiver", "Get shared preferences fail.");
        }
        LogHelper.logDebug("[UISERVICE]MediaButtonsReceiver", "-registerMediaButtonReceiver()");
    }

    /**
     * A press is handled only if more than 500 ms have passed since the last handled press, and
     * only then does the timestamp move. For example, with the last press at 10000 and now at
     * 10400, the gap is 400 and the press is ignored; at 10600 the gap is 600, so the press is
     * handled and 10600 is stored. With the timestamp at 0, the first press passes once elapsed
     * realtime exceeds 500.
     */
    private boolean shouldHandlePress()
    {
        long currentTimestamp = SystemClock.elapsedRealtime();
        LogHelper.logDebug("[UISERVICE]MediaButtonsReceiver", "currentTimestamp == " + currentTimestamp
                                + ", prevPressDownTimestamp == "
                                + lastPressTimestamp);
        boolean shouldHandlePress = false;

		/*
         * if the duration of clicking/holding between adjacent time point
		 * exceeds 500ms, this command (next/prev) will be performed
		 */
        long expired = 500;
        if ((currentTimestamp - lastPressTimestamp) > expired)
        {
            lastPressTimestamp = currentTimestamp;
            shouldHandlePress = true;
        }
        return shouldHandlePress;
    }

    /**
     * Called on key up, so a new press after a release is not throttled. The 500 ms window
     * therefore limits key-down events that arrive with no key up between them, as when a key is
     * held.
     */
    private void resetPressTimestamp()
    {
        lastPressTimestamp = 0;
    }

    public static void unregisterMediaButtonReceiver(Context paramContext, AudioManager paramAudioManager)
    {
        LogHelper.logDebug("[UISERVICE]MediaButtonsReceiver", "+unregisterMediaButtonReceiver()");
        paramAudioManager.unregisterMediaButtonEventReceiver(MediaButtonsReceiver.getComponentName(paramContext));
        SharedPreferences sharedpreferences = paramContext.getSharedPreferences("SharedPref", 0);

        if (sharedpreferences != null)
        {
            LogHelper.logDebug("[UISERVICE]MediaButtonsReceiver", "Medai button event: unregister");
            sharedpreferences.edit().putInt("MediaButtonEvent", 0).apply();
        }
        else
        {
            LogHelper.logError("[UISERVICE]MediaButtonsReceiver", "Get shared preferences fail.");
        }
        LogHelper.logDebug("[UISERVICE]MediaButtonsReceiver", "-unregisterMediaButtonReceiver()");
    }

    /**
     * A missing key reads as 0, so ownership is false until registerMediaButtonReceiver has stored
     * 1.
     */
    private static boolean isMediaButtonsOwn(Context context)
    {
        boolean bRet = false;
        SharedPreferences sharedpreferences = context.getSharedPreferences("SharedPref", 0);

        if (sharedpreferences != null)
        {
            int state = sharedpreferences.getInt("MediaButtonEvent", 0);
            LogHelper.logError("[UISERVICE]MediaButtonsReceiver", "isMediaButtonsOwn: register state = " + state);
            
            bRet = (state == 1) ? true : false;
        }
        else
        {
            LogHelper.logError("[UISERVICE]MediaButtonsReceiver", "isMediaButtonsOwn: Get shared preferences fail.");
        }

        return bRet;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        LogHelper.logDebug("[UISERVICE]MediaButtonsReceiver", "+onReceive()");

        KeyEvent event = getKeyEvent(context, intent);

        if (event != null)
        {
            switch (event.getAction())
            {
                // Previous and next fire on key down, so a held key can repeat at most once per
                // throttle window. Play/pause and hook fire once on key up.
                case KeyEvent.ACTION_DOWN:
                    switch (event.getKeyCode())
                    {
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            LogHelper.logDebug("[UISERVICE]MediaButtonsReceiver", "  KeyEvent.KEYCODE_MEDIA_PREVIOUS");
                            if (shouldHandlePress())
                            {
                            	Intent previous = FMRadioServiceIntentBuilder.getCommand112Intent();
                            	previous.setAction("com.htc.fm.uihelper");
                                context.startService(previous);
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            LogHelper.logDebug("[UISERVICE]MediaButtonsReceiver", "  KeyEvent.KEYCODE_MEDIA_NEXT");
                            if (shouldHandlePress())
                            {
                            	Intent next = FMRadioServiceIntentBuilder.getCommand113Intent();
                            	next.setAction("com.htc.fm.uihelper");
                                context.startService(next);
                            }
                            break;
                    }
                    break;
                case KeyEvent.ACTION_UP:
                    switch (event.getKeyCode())
                    {
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            LogHelper.logDebug("[UISERVICE]MediaButtonsReceiver", "  KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE");
                            Intent power = FMRadioServiceIntentBuilder.getUiHelperIntent();
                            power.setAction("com.htc.fm.uihelper");
                            context.startService(power);
                            break;
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                            LogHelper.logDebug("[UISERVICE]MediaButtonsReceiver", "  KeyEvent.KEYCODE_HEADSETHOOK");
                            Intent power1 = FMRadioServiceIntentBuilder.getUiHelperIntent();
                            power1.setAction("com.htc.fm.uihelper");
                            context.startService(power1);
                            break;
                        // Releasing previous or next only clears the throttle timestamp; no intent
                        // is sent on key up for these keys.
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            resetPressTimestamp();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            resetPressTimestamp();
                            break;
                    }
                    break;
            }
        }

        LogHelper.logDebug("[UISERVICE]MediaButtonsReceiver", "-onReceive()");
    }
}
