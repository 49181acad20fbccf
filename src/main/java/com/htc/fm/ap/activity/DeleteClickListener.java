/*
 * Passes the delete button's click to the channel list, with a log line before and after the call.
 */
package com.htc.fm.ap.activity;

import android.view.View;

import com.htc.fm.uiutil.LogHelper;

class DeleteClickListener implements View.OnClickListener {
    final FMRadioChannelList channelList;

    DeleteClickListener(FMRadioChannelList pChannelList) {
        channelList = pChannelList;
    }

    @Override
    public void onClick(View v) {
        // The + and - markers in the log text mark entry to and exit from the handler.
        LogHelper.logDebug("[AP]FMRadioChannelList", "+mBtnDelete.setOnClickListener.onClick()");
        // All deletion logic, including which rows are selected, lives in deleteSelectedItem.
        channelList.deleteSelectedItem();
        LogHelper.logDebug("[AP]FMRadioChannelList", "-mBtnDelete.setOnClickListener.onClick()");
    }
};
