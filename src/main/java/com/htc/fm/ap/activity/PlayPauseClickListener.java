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
        // Airplane mode is checked first, so it blocks both powering on and powering off.
        if (radioMain.isOnAirplane3()) {
            radioMain.showAirplaneModeDialog2();
        } else if (radioMain.isTurnOn) {//power off
            radioMain.showPowerOffDialog3();
            // The screen is marked off and its controls disabled before command 2 is sent, without
            // waiting for onSwitchedPower.
            radioMain.isTurnOn = false;
            radioMain.enableControls3(radioMain.isTurnOn);
            radioMain.uiServiceHelper.sendCommand(-1, 2);
        } else if (radioMain.isHeadsetPlugged) {// power on
            radioMain.showPowerOnDialog3();
            FmRadioUtil.turnOn2(radioMain.uiServiceHelper);
        } else {
            radioMain.showNoHeadsetToast3();
        }
        LogHelper.logDebug("[AP]FMRadioMain", "-mBtnPlayPauseClickListener.onClick()");
    }
}
