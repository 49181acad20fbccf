/*
 * Closes the channel list screen when the mini player panel is clicked, logging the class name of
 * the clicked view.
 */
package com.htc.fm.ap.activity;

import android.view.View;

import com.htc.fm.uiutil.LogHelper;

class MiniPlayerPanelListener implements View.OnClickListener {
    final FMRadioChannelList channelList;

    MiniPlayerPanelListener(FMRadioChannelList pChannelList) {
        channelList = pChannelList;
    }

    @Override
    public void onClick(final View v) {
        // v.getClass() needs a non-null view; click callbacks receive the clicked view.
        LogHelper.logDebug("[AP]FMRadioChannelList", "+mMiniPlayerPanelClickListener.setOnClickListener.onClick()"
        		+ " view: " + v.getClass().getName()
        		);
        channelList.finishActivity();
        LogHelper.logDebug("[AP]FMRadioChannelList", "-mMiniPlayerPanelClickListener.setOnClickListener.onClick()");
    }
};
