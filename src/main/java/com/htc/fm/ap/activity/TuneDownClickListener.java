/*
 * Steps the frequency down once per click and asks the service for command 5 on the first click
 * only. hasAutoScanned then blocks further sends until MainUiServiceReceiver clears it.
 */
package com.htc.fm.ap.activity;

import android.view.View;

import com.htc.fm.uiutil.LogHelper;

class TuneDownClickListener implements View.OnClickListener {
    final FMRadioMain radioMain;

    TuneDownClickListener(FMRadioMain _instance) {
        radioMain = _instance;
    }

    @Override
    public void onClick(View v) {
        LogHelper.logDebug("[AP]FMRadioMain", "+mBtnTuneDownClickListener.onClick()");
        // Rolling stops before the step so that currentFreq is read after frequencyDown.
        radioMain.freqRollBar.clearAnimationQueue();
        radioMain.frequencyDown();
        // While hasAutoScanned is set, clicks only move the local display. onTuned resends command
        // 5 with the latest currentFreq until the tuner reaches it.
        if (!radioMain.hasAutoScanned) {
            radioMain.uiServiceHelper.sendCommand(FMRadioMain.currentFreq, 5);
            radioMain.hasAutoScanned = true;
        }
        LogHelper.logDebug("[AP]FMRadioMain", "-mBtnTuneDownClickListener.onClick()");
    }
}
