/*
 * On a status bar tap, scrolls the channel list back to its first row by selecting position 0.
 */
package com.htc.fm.ap.activity;

import com.htc.fm.ap.statusbar.StatusBarTapReceiver;
import com.htc.fm.uiutil.LogHelper;

class StatusBarTapListener extends StatusBarTapReceiver {
    final FMRadioChannelList channelList;

    StatusBarTapListener(FMRadioChannelList pChannelList) {
        channelList = pChannelList;
    }

    @Override
    public void onScanChanged() {
        LogHelper.logDebug("[AP]FMRadioChannelList", "Tapped status bar, go to position 0");
        channelList.listView.setSelection(0);
    }
};
