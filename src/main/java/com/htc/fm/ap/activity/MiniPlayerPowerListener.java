/*
 * Handles the mini player's power button: it does nothing while isRivaLocked is set, and otherwise
 * turns the radio off when it is on, turns it on when a headset is plugged in, or shows a toast
 * when none is. The button's content description is then set to the label of the next action.
 */
package com.htc.fm.ap.activity;

import android.view.View;

import com.htc.fm.R;
import com.htc.fm.uiutil.FmRadioUtil;
import com.htc.fm.uiutil.LogHelper;

class MiniPlayerPowerListener implements View.OnClickListener {
    final FMRadioChannelList channelList;

    MiniPlayerPowerListener(FMRadioChannelList pChannelList) {
        channelList = pChannelList;
    }

    @Override
    public void onClick(View view) {
        LogHelper.logDebug("[AP]FMRadioChannelList", "+mMiniPlayerPowerBtnClickListener.onClick()"
                + " isTurnOn: " + channelList.isPowerOn
                + ", isRivaLocked: " + channelList.isRivaLocked
                );
        
        // The early return logs the exit marker itself, so entry and exit lines stay paired.
        if (channelList.isRivaLocked) {
            LogHelper.logDebug("[AP]FMRadioChannelList", "-mMiniPlayerPowerBtnClickListener.onClick()");
            return;
        }
        
        if (channelList.isPowerOn) { // turn off
            channelList.showPowerOffDialog();
            // Command 2 is sent right after the power-off dialog is shown; isPowerOn is not
            // changed here.
            channelList.uiService.sendCommand(-1, 2);
            channelList.miniPlayerPowerButton.setContentDescription(channelList.getApplicationContext().getString(R.string.fm_play));
        } else { // turn on
            if (channelList.isHeadsetPlugged) {
                channelList.showPowerOnDialog();
                FmRadioUtil.turnOn(channelList.uiService);
                channelList.miniPlayerPowerButton.setContentDescription(channelList.getApplicationContext().getString(R.string.fm_stop));
            } else {
                // Without a headset the radio is not started, so the description stays on the play
                // label.
                channelList.showNoHeadsetToast();
                channelList.miniPlayerPowerButton.setContentDescription(channelList.getApplicationContext().getString(R.string.fm_play));
            }
        }
        
        LogHelper.logDebug("[AP]FMRadioChannelList", "-mMiniPlayerPowerBtnClickListener.onClick()");
    }
};
