/*
 * Asks the UI service for command 112 when the previous-channel button is clicked while the radio
 * is on, then clears hasAutoScanned.
 */
package com.htc.fm.ap.activity;

import android.view.View;

import com.htc.fm.uiutil.LogHelper;

class PreviousChannelClickListener implements View.OnClickListener {
    final FMRadioMain radioMain;

    PreviousChannelClickListener(FMRadioMain pRadioMain) {
        radioMain = pRadioMain;
    }

    @Override
    public void onClick(View view) {
        if (!radioMain.isTurnOn) {
            LogHelper.logDebug("[AP]FMRadioMain", "mBtnPreviousChannelClickListener.onClick() ignore when power off");
            return;
        }
        
        LogHelper.logDebug("[AP]FMRadioMain", "+mBtnPreviousChannelClickListener.onClick()");
        radioMain.uiServiceHelper.sendCommand(
                -1,
                112);
        // hasAutoScanned is cleared only after a command is sent; the power-off return above
        // leaves it untouched.
        radioMain.hasAutoScanned = false;
        LogHelper.logDebug("[AP]FMRadioMain", "-mBtnPreviousChannelClickListener.onClick()");
    }
};
