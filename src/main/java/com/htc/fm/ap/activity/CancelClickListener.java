/*
 * Routes the cancel button's click to the channel list's back handling, with a log line on entry
 * and one on exit so the call can be traced.
 */
package com.htc.fm.ap.activity;

import android.view.View;

import com.htc.fm.uiutil.LogHelper;

class CancelClickListener implements View.OnClickListener {
    final FMRadioChannelList channelList;

    CancelClickListener(FMRadioChannelList pChannelList) {
        channelList = pChannelList;
    }

    @Override
    public void onClick(View v) {
        LogHelper.logDebug("[AP]FMRadioChannelList", "+mBtnCancel.setOnClickListener.onClick()");
        channelList.onBackPressed();
        LogHelper.logDebug("[AP]FMRadioChannelList", "-mBtnCancel.setOnClickListener.onClick()");
    }
};
