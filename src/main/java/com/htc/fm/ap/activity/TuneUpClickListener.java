/*
 * Steps the frequency up once per click and asks the service for command 5 on the first click
 * only. hasAutoScanned then blocks further sends until MainUiServiceReceiver clears it.
 */
package com.htc.fm.ap.activity;

import android.view.View;

import com.htc.fm.uiutil.LogHelper;

class TuneUpClickListener implements View.OnClickListener {
    final FMRadioMain radioMain;

    TuneUpClickListener(FMRadioMain _instance) {
        radioMain = _instance;
    }

    @Override
    public void onClick(View v) {
        LogHelper.logDebug("[AP]FMRadioMain", "+mBtnTuneUpClickListener.onClick()");
        // Rolling stops before the step so that currentFreq is read after frequencyUp.
        radioMain.freqRollBar.clearAnimationQueue();
        radioMain.frequencyUp();
        // While hasAutoScanned is set, clicks only move the local display. onTuned resends command
        // 5 with the latest currentFreq until the tuner reaches it.
        if (!radioMain.hasAutoScanned) {
            radioMain.uiServiceHelper.sendCommand(FMRadioMain.currentFreq, 5);
            radioMain.hasAutoScanned = true;
        }
        LogHelper.logDebug("[AP]FMRadioMain", "-mBtnTuneUpClickListener.onClick()");
    }
}
