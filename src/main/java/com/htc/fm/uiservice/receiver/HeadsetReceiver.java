/*
 * Passes headset plug changes to a subclass hook as a plugged or unplugged flag, and skips the
 * sticky broadcast that Android delivers at registration.
 */
package com.htc.fm.uiservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.htc.fm.uiutil.LogHelper;

public abstract class HeadsetReceiver extends BroadcastReceiver
{
    public static final IntentFilter HEADSET_PLUG_FILTER = new IntentFilter(Intent.ACTION_HEADSET_PLUG);

    public abstract void onHeadsetPlugged(boolean isPlugged);

    @Override
    public void onReceive(Context context, Intent intent)
    {
        LogHelper.logDebug("[UISERVICE]HeadsetReceiver", "onReceive() intent: " + intent);
        if (intent != null)
        {
            // The initial sticky broadcast replays the last known plug state when the receiver
            // registers, not a new change, so it is ignored.
            if (isInitialStickyBroadcast())
            {
                LogHelper.logDebug("[UISERVICE]HeadsetReceiver", "  onReceive() isInitialStickyBroadcast skip!");
            }
            else
            {
                // A state of 1 means plugged. Any other value, or a missing extra read as 0, means
                // unplugged.
                onHeadsetPlugged(intent.getIntExtra("state", 0) == 1);
            }
        }
    }
}
