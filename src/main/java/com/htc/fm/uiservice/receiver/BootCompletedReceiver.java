/*
 * Sets the stored power setting to off whenever a non-null broadcast arrives. The intent's action
 * is logged but never checked, so any broadcast routed here has the same effect.
 */
package com.htc.fm.uiservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.htc.fm.storage.prefs.PowerStore;
import com.htc.fm.uiutil.LogHelper;

public class BootCompletedReceiver extends BroadcastReceiver
{
    private void onBootCompleted(Context context)
    {
        LogHelper.logDebug("[UISERVICE]BootCompletedReceiver", "onBootCompleted()");
        // A new PowerStore is built from the given context on each call, and nothing is kept
        // between broadcasts.
        new PowerStore(context).setPower(false);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        LogHelper.logDebug("[UISERVICE]BootCompletedReceiver", "onReceiver()");
        if (intent != null)
        {

            LogHelper.logDebug("[UISERVICE]BootCompletedReceiver", "  onReceive() action = " + intent.getAction());

            onBootCompleted(context);
        }
    }

}
