/*
 * Calls a subclass hook when the device shuts down or reboots. One filter, built when the class
 * loads, matches both broadcasts.
 */
package com.htc.fm.uiservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.htc.fm.uiutil.LogHelper;

public abstract class PowerOffReceiver extends BroadcastReceiver
{
    public static final IntentFilter POWER_OFF_FILTER = createPowerOffFilter();

    /**
     * Built once and kept in a static final field, so all code that registers with
     * POWER_OFF_FILTER shares this one object. Adding an action here changes what every such
     * registration receives.
     */
    private static IntentFilter createPowerOffFilter()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction(Intent.ACTION_REBOOT);
        return filter;
    }

    public abstract void onPowerOff();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        LogHelper.logDebug("[UISERVICE]PowerOffReceiver", "onReceive()");
        // Null intents are dropped. Any other intent matching the filter calls onPowerOff.
        if (intent != null)
        {
            LogHelper.logDebug("[UISERVICE]PowerOffReceiver", "  onReceive() action: " + intent.getAction());

            onPowerOff();
        }
    }
}
