/*
 * Calls onUserPresent once for each non-null user-present broadcast, which Android sends when the
 * user gets past the keyguard.
 */
package com.htc.fm.uiservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.htc.fm.uiutil.LogHelper;

public abstract class UnlockScreenReceiver extends BroadcastReceiver
{
    public static final IntentFilter USER_PRESENT_FILTER = new IntentFilter(Intent.ACTION_USER_PRESENT);

    public abstract void onUserPresent();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        LogHelper.logDebug("[UISERVICE]UnlockScreenReceiver", "onReceive() intent: " + intent);
        if (intent != null)
        {
            onUserPresent();
        }
    }
}
