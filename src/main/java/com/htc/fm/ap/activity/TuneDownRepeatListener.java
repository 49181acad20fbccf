/*
 * Steps the frequency down on each repeat of a held button, but only while the radio is on. It
 * sends command 5 once, on the last repeat.
 */
package com.htc.fm.ap.activity;

import android.view.View;

import com.htc.fm.ap.widget.RepeatListener;
import com.htc.fm.uiutil.LogHelper;

class TuneDownRepeatListener implements RepeatListener {
    final FMRadioMain radioMain;

    TuneDownRepeatListener(FMRadioMain _instance) {
        radioMain = _instance;
    }

    @Override
    public void onRepeat(View v, long duration, int repeatcount, boolean last) {
        if(LogHelper.isDebugEnabled()) {
            LogHelper.logDebug("[AP]FMRadioMain", "+mBtnTuneDownRepeatListener.onRepeat() last: " + last + ", isTurnOn: " + radioMain.isTurnOn);
        }
        if (radioMain.isTurnOn) {
            radioMain.frequencyDown();
            // Only the final repeat sends the current frequency, so intermediate steps are never
            // sent. hasAutoScanned is neither read nor set here.
            if(last) {
                radioMain.uiServiceHelper.sendCommand(FMRadioMain.currentFreq, 5);
            }
        }
        LogHelper.logDebug("[AP]FMRadioMain", "-mBtnTuneDownRepeatListener.onRepeat()");
    }
}
