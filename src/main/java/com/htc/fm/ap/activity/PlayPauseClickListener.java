/*
 * Toggles radio power from the play/pause button. It checks in order: airplane mode, then current
 * power, then headset, and for each case it shows the matching dialog or toast.
 */
package com.htc.fm.ap.activity;

import android.view.View;

import com.htc.fm.uiutil.FmRadioUtil;
import com.htc.fm.uiutil.LogHelper;

class PlayPauseClickListener implements View.OnClickListener {
    final FMRadioMain radioMain;

    PlayPauseClickListener(FMRadioMain _instance) {
        radioMain = _instance;
    }

    @Override
    public void onClick(View v) {
        LogHelper.logDebug("[AP]FMRadioMain", "+mBtnPlayPauseClickListener.onClick()");
        if (radioMain.isOnAirplane()) {
            radioMain.showAirplaneModeDialog();
        } else if (radioMain.isTurnOn) {//power off
            // Power-off clears isTurnOn and disables the controls before the service replies.
            // onSwitchedPower, or onTimeout for command 2, later sets the real state.
            radioMain.showPowerOffDialog();
            radioMain.isTurnOn = false;
            radioMain.enableControls(radioMain.isTurnOn);
            radioMain.uiServiceHelper.sendCommand(-1, 2);
        } else if (radioMain.isHeadsetPlugged) {// power on
            // Power-on does not touch isTurnOn here. It becomes true when the service reports
            // onSwitchedPower.
            radioMain.showPowerOnDialog();
            FmRadioUtil.turnOn(radioMain.uiServiceHelper);
        } else {
            radioMain.showNoHeadsetToast();
        }
        LogHelper.logDebug("[AP]FMRadioMain", "-mBtnPlayPauseClickListener.onClick()");
    }
}
