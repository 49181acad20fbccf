/*
 * Finishes resume work once the main thread's queue is idle: it refreshes the signal strength,
 * action bar and favorite button, then either shows the airplane mode dialog with controls
 * disabled or shows the frequency and sets the controls to match the power state.
 */
package com.htc.fm.ap.activity;

import android.os.MessageQueue;

import com.htc.fm.uiutil.FmRadioUtil;
import com.htc.fm.uiutil.LogHelper;

class ResumeIdleHandler implements MessageQueue.IdleHandler {
    final FMRadioMain radioMain;

    ResumeIdleHandler(FMRadioMain pRadioMain) {
        radioMain = pRadioMain;
    }

    @Override
    public boolean queueIdle() {
        LogHelper.logDebug("[AP]FMRadioMain", "+onResume() queueIdle()");

        // update UI
        radioMain.updateRssi(radioMain.fmReceiver.getRssi());
        radioMain.updateActionBar();
        radioMain.toggleFavoriteButtonColorAsync();

        // update other UI
        if (radioMain.isOnAirplane()) {
            radioMain.isTurnOn = false;
            radioMain.enableControls(false);
            radioMain.showAirplaneModeDialog();
        } else {
            // A current frequency of -1 means none is set, so FmRadioUtil.startFrequency is shown
            // instead.
            radioMain.updateFreq(FMRadioMain.currentFreq == -1 ? FmRadioUtil.startFrequency : FMRadioMain.currentFreq, false);
            radioMain.enableControls(radioMain.isTurnOn);
        }

        LogHelper.logDebug("[AP]FMRadioMain", "-onResume() queueIdle()");
        // Returning false removes this idle handler, so it runs once for each time it is added.
        return false;
    }
};
