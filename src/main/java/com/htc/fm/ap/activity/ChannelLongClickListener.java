/*
 * On a long press of a channel row, remembers the row's position and asks the channel list to show
 * dialog 8.
 */
package com.htc.fm.ap.activity;

import android.view.View;
import android.widget.AdapterView;

import com.htc.fm.uiutil.LogHelper;

class ChannelLongClickListener implements AdapterView.OnItemLongClickListener {
    final FMRadioChannelList channelList;

    ChannelLongClickListener(FMRadioChannelList pChannelList) {
        channelList = pChannelList;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
            long id) {
        LogHelper.logDebug("[AP]FMRadioChannelList", "onListItemLongClick()");
        LogHelper.logDebug("[AP]FMRadioChannelList", "position = " + position + " id = " + id);

        // The position is stored before the dialog is requested, so it is already set when the
        // request is made.
        channelList.selectedPosition = position;
        channelList.showDialog(8);

        // Returning true marks the long press as handled.
        return true;
    }
};
