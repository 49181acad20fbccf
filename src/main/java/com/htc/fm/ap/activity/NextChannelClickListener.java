/*
 * Asks the UI service for command 113 when the next-channel button is clicked, but only while the
 * radio is on, and then clears hasAutoScanned.
 */
package com.htc.fm.ap.activity;

import android.view.View;

import com.htc.fm.uiutil.LogHelper;

class NextChannelClickListener implements View.OnClickListener {
    final FMRadioMain radioMain;

    NextChannelClickListener(FMRadioMain pRadioMain) {
        radioMain = pRadioMain;
    }

    @Override
    public void onClick(View view) {
        // While the radio is off the click is logged and dropped, so nothing is sent and
        // hasAutoScanned keeps its value.
        if (!radioMain.isTurnOn) {
            LogHelper.logDebug("[AP]FMRadioMain", "mBtnNextChannelClickListener.onClick() ignore when power off");
            return;
        }
        
        LogHelper.logDebug("[AP]FMRadioMain", "+mBtnNextChannelClickListener.onClick()");
        radioMain.uiServiceHelper.sendCommand(
                -1,
                113);
        radioMain.hasAutoScanned = false;
        LogHelper.logDebug("[AP]FMRadioMain", "-mBtnNextChannelClickListener.onClick()");
    }
};
