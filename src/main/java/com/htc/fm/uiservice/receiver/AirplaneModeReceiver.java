/*
 * Reports airplane mode changes to a subclass hook; the shared filter matches only the airplane
 * mode broadcast.
 */
package com.htc.fm.uiservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.htc.fm.uiutil.LogHelper;

public abstract class AirplaneModeReceiver extends BroadcastReceiver
{
    public static final IntentFilter AIRPLANE_MODE_FILTER = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);

    public abstract void onAirplaneModeChanged(boolean active);

    @Override
    public void onReceive(Context context, Intent intent)
    {
        LogHelper.logDebug("[UISERVICE]AirplaneReceiver", "onReceive() intent: " + intent);
        // A missing state extra reads as false, which is passed on as airplane mode off.
        if (intent != null)
            onAirplaneModeChanged(intent.getBooleanExtra("state", false));
    }
}
