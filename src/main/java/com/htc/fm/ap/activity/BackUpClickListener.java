/*
 * Returns from the main screen to the channel list when the back-up control is clicked, by calling
 * startChannelList with false.
 */
package com.htc.fm.ap.activity;

import android.view.View;

import com.htc.fm.uiutil.LogHelper;

class BackUpClickListener implements View.OnClickListener {
    final FMRadioMain radioMain;

    BackUpClickListener(FMRadioMain _instance) {
        radioMain = _instance;
    }

    @Override
    public void onClick(View v) {
        LogHelper.logDebug("[AP]FMRadioMain", "setBackUpOnClickListener.onClick()");
        radioMain.startChannelList(false);
    }
}
