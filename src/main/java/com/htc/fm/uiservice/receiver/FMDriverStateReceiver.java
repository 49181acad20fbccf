/*
 * Turns the FM driver's broadcast callbacks into calls on abstract hooks that a subclass
 * implements. A callback intent carries a command code plus rssi, stereo and result in its extras,
 * and for some codes a frequency or RDS text as well. Each callback overwrites the stored rssi,
 * stereo and result before it is dispatched. The frequency from the last seek or tune is kept in
 * the receiver and attached to later RDS reports. Any other action delivered here, such as the
 * turnoff action in the filter, is treated as a turn-off.
 */
package com.htc.fm.uiservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.htc.fm.uiutil.LogHelper;

public abstract class FMDriverStateReceiver extends BroadcastReceiver
{
    public static final IntentFilter CALLBACK_FILTER = new IntentFilter("com.htc.fmservice.callback");
    /**
     * The static block adds the turnoff action when the class loads, so the shared filter matches
     * both actions before anything registers with it.
     */
    static
    {
        CALLBACK_FILTER.addAction("com.htc.fmservice.turnoff");
    }

    /**
     * Starts at -1 and changes only on seek or tune callbacks. RDS text that arrives before either
     * is therefore reported with -1.
     */
    private int frequency = -1;
    private int rssi = -1;
    private String rdsText = "";

    private boolean stereo = true;

    private int result = -1;

    public abstract void onTurnOn();

    public abstract void onTurnOff();

    public abstract void onRssiReport(int rssi);

    public abstract void onRdsReceived(int freq, String rds);

    public abstract void onSeek(int freq);

    public abstract void onSeeking();

    public abstract void onTune(int freq);

    public abstract void onResetStart();

    public abstract void onResetFinish();

    public int getRssi()
    {
        return rssi;
    }

    public boolean isStereo()
    {
        return stereo;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        LogHelper.logDebug("[UISERVICE]FMDriverStateReceiver", "+FMDriverStateReceive.onReceive() action: " + action);
        if (TextUtils.equals(action, "com.htc.fmservice.callback"))
        {
            Bundle bundle = intent.getExtras();
            if (bundle == null)
            {
                LogHelper.logDebug("[UISERVICE]FMDriverStateReceiver", "bundle is null!");
                return;
            }

            // These keys are read on every callback, whatever the command. A missing key reads as
            // 0 or false, so getRssi and isStereo can change even on callbacks that are not about
            // the signal.
            rssi = bundle.getInt("rssi");
            stereo = bundle.getBoolean("stereo");
            result = bundle.getInt("result");
            int state = bundle.getInt("command");
            LogHelper.logDebug("[UISERVICE]FMDriverStateReceiver",
                               "  FMDriverStateReceive.onReceive() state: " + state + ", result: " + result);
            switch (state)
            {
                case 1: // turn on
                    LogHelper.logDebug("[UISERVICE]FMDriverStateReceiver",
                                       "  FMDriverStateReceive.onReceive() WHAT_TURN_ON freq: " + frequency);
                    onTurnOn();
                    break;

                case 3: // seek up
                case 4: // seek down
                    frequency = bundle.getInt("freq");
                    LogHelper.logDebug("[UISERVICE]FMDriverStateReceiver",
                                       "  FMDriverStateReceive.onReceive() WHAT_SEEK_UP/WHAT_SEEK_DOWN freq: " + frequency);
                    onSeek(frequency);
                    break;

                case 5: // tune
                    frequency = bundle.getInt("freq");
                    LogHelper.logDebug("[UISERVICE]FMDriverStateReceiver",
                                       "  FMDriverStateReceive.onReceive() WHAT_TUNE freq: " + frequency);
                    // A tune callback with frequency 0 or no freq key still stores the value but
                    // does not call onTune. Seek callbacks have no such check and pass the value
                    // on.
                    if (frequency > 0)
                        onTune(frequency);
                    break;

                case 13: // RDS
                    rdsText = bundle.getString("rds");
                    LogHelper.logDebug("[UISERVICE]FMDriverStateReceiver",
                                       "  FMDriverStateReceive.onReceive() WHAT_RDS rds: " + rdsText);
                    // The RDS text is paired with the frequency from the last seek or tune
                    // callback, not with one taken from this bundle.
                    onRdsReceived(frequency, rdsText);
                    break;

                case 11: // RSSI report
                    LogHelper.logDebug("[UISERVICE]FMDriverStateReceiver",
                                       "  FMDriverStateReceive.onReceive() WHAT_RSSI_REPORT");
                    onRssiReport(rssi);
                    break;

                // The stereo flag was already stored above; this case only logs it and calls no
                // hook.
                case 6: // mono/stereo switch
                    LogHelper.logDebug("[UISERVICE]FMDriverStateReceiver",
                                       "  FMDriverStateReceive.onReceive() WHAT_SWITCH_MONO_STEREO isStereo: " + stereo);
                    break;

                case 2: // turn off
                    LogHelper.logDebug("[UISERVICE]FMDriverStateReceiver",
                                       "  FMDriverStateReceive.onReceive() WHAT_TURN_OFF freq: " + frequency);
                    onTurnOff();
                    break;

                case 14: // reset start
                    LogHelper.logDebug("[UISERVICE]FMDriverStateReceiver",
                                       "  FMDriverStateReceive.onReceive() WHAT_RESET_START");
                    onResetStart();
                    break;

                case 15: // reset finish
                    LogHelper.logDebug("[UISERVICE]FMDriverStateReceiver",
                                       "  FMDriverStateReceive.onReceive() WHAT_RESET_FINISH");
                    onResetFinish();
                    break;

                // Both seeking directions call the same onSeeking hook, with no frequency. Codes
                // not listed here match no case, so only the closing log runs.
                case 23: // seeking down
                case 24: // seeking up
                    LogHelper.logDebug("[UISERVICE]FMDriverStateReceiver",
                                       "  FMDriverStateReceive.onReceive() STATE_SEEKING_DOWN/STATE_SEEKING_UP freq: " + frequency);
                    onSeeking();
                    break;
            }
        }
        else
        {
            // Any action other than the callback, which here is the turnoff action, calls
            // onTurnOff without reading any extras.
            onTurnOff();
        }

        LogHelper.logDebug("[UISERVICE]FMDriverStateReceiver", "-FMDriverStateReceive.onReceive()");
    }
}
