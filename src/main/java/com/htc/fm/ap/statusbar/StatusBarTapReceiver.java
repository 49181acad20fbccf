/*
 * Abstract receiver for status-bar tap events. A subclass supplies onScanChanged and registers
 * with the shared tapFilter, and each delivered non-null intent triggers that callback.
 */
package com.htc.fm.ap.statusbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.htc.fm.uiutil.LogHelper;

public abstract class StatusBarTapReceiver extends BroadcastReceiver {

    public static final IntentFilter tapFilter = new IntentFilter ("com.htc.intent.action.STATUS_BAR_TAP_EVENT");

    public abstract void onScanChanged ();

    @Override
    public void onReceive (Context context, Intent intent) {
        LogHelper.logDebug ("StatusBarTapReceiver", "onReceive() intent: " + intent);

        // The action is not checked here, so which intents arrive depends on the filter used at
        // registration.
        if (intent != null) {
            onScanChanged();
        }
    }

}
