/*
 * Runs UI updates for the main radio screen on the handler's thread for two message codes: 31
 * turns the frequency roll bar to the bounds carried in a DigitBounds object, and 40 tints or
 * clears the background to match the power state. Other codes are ignored.
 */
package com.htc.fm.ap.activity;

import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;

import com.htc.fm.ap.widget.DigitBounds;
import com.htc.fm.uiutil.LogHelper;

class MainMessageHandler extends Handler {
    final FMRadioMain radioMain;

    MainMessageHandler(FMRadioMain pRadioMain) {
        radioMain = pRadioMain;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 31: { // update frequency roll bar
                LogHelper.logDebug("[AP]FMRadioMain", "ACION_DO_UPDATE_FREROLLBAR");
                DigitBounds seed = (DigitBounds)msg.obj;
                if(seed != null) {
                    // Example: with a stored time of 700, a seed stamped 500 is older than the
                    // last applied update and is dropped, while a stamp of 700 or more is applied.
                    long lastTimeStamp = radioMain.lastUpdateTime != 0 ? radioMain.lastUpdateTime: 0;
                    if (LogHelper.isDebugEnabled()) {
                        LogHelper.logDebug("[AP]FMRadioMain", "ACION_DO_UPDATE_FREROLLBAR  seed.TimeStampOfUIStartingAdjust:" + seed.timeStamp);                        
                    }
                    
                    if (seed.timeStamp >= lastTimeStamp) {
                        if (LogHelper.isDebugEnabled()) {
                            LogHelper.logDebug("[AP]FMRadioMain", "ACION_DO_UPDATE_FREROLLBAR  mFreq:" + FMRadioMain.currentFreq);                        
                        }
                        // The stamp is saved before rotating, so any later seed with an older
                        // stamp fails the check above.
                        radioMain.lastUpdateTime = seed.timeStamp;

                        radioMain.freqRollBar.rotateSwitcher(seed.left, seed.top, seed.right,
                                seed.bottom, false);
                    }
                }
            } break;
            case 40: { // update power on/off panel
                LogHelper.logDebug("[AP]FMRadioMain", "ACTION_DO_UPDATE_POWER_ON_OFF_PANEL");
                // isTurnOn is read when the message is handled, so the tint follows the state at
                // that moment rather than when the message was sent.
                if (radioMain.isTurnOn) {
                    LogHelper.logDebug("[AP]FMRadioMain", "ACTION_DO_UPDATE_POWER_ON_OFF_PANEL power on");
                    radioMain.background.setColorFilter(radioMain.tintColor, PorterDuff.Mode.OVERLAY);
                } else {
                    LogHelper.logDebug("[AP]FMRadioMain", "ACTION_DO_UPDATE_POWER_ON_OFF_PANEL power off");
                    radioMain.background.setColorFilter(0);
                }
            } break;
            default:
                break;
        }
    }
};
