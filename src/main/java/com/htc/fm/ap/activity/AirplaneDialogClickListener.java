/*
 * Answers the dialog shown in airplane mode by closing the app's activities.
 */
package com.htc.fm.ap.activity;

import android.content.DialogInterface;

import com.htc.fm.uiutil.LogHelper;

class AirplaneDialogClickListener implements DialogInterface.OnClickListener {
    final FMRadioMain radioMain;

    AirplaneDialogClickListener(FMRadioMain _instance) {
        radioMain = _instance;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogHelper.logDebug("[AP]FMRadioMain", "  DIALOG_ON_AIRPLANE onClick()");
        // The button index is ignored, so any button in the dialog ends the activity together with
        // the activities below it in its task that share its affinity.
        radioMain.finishAffinity();
    }
}
