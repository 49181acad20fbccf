/*
 * Swaps audio output between headset and speaker. The message and button colour are set from the
 * current state before command 104 is sent with currentFreq.
 */
package com.htc.fm.ap.activity;

import android.view.View;

import com.htc.fm.R;
import com.htc.fm.uiutil.LogHelper;

class SpeakerClickListener implements View.OnClickListener {
    final FMRadioMain radioMain;

    SpeakerClickListener(FMRadioMain _instance) {
        radioMain = _instance;
    }

    @Override
    public void onClick(View v) {
        LogHelper.logDebug("[AP]FMRadioMain", "+mBtnSpeakerClickListener.onClick() isSpeaker: " + radioMain.fmReceiver.isSpeakerOn());
        // The button colour is set to the opposite of isSpeakerOn at once. For example, when the
        // speaker is on it shows the headset message and colour false before the service has
        // switched anything.
        if (radioMain.fmReceiver.isSpeakerOn()) { // Headset
            radioMain.showMessage(R.string.fm_headset_on);
            radioMain.toggleSpeakerButtonColor(false);
        } else { // Speaker
            radioMain.showMessage(R.string.fm_speaker_on);
            radioMain.toggleSpeakerButtonColor(true);
        }
        radioMain.uiServiceHelper.sendCommand(FMRadioMain.currentFreq, 104);
        LogHelper.logDebug("[AP]FMRadioMain", "-mBtnSpeakerClickListener.onClick()");
    }
}
