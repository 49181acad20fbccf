/*
 * Records where a touch starts on the channel list, storing the X coordinate in the channel list,
 * but only in the local stations view and only for ACTION_DOWN.
 */
package com.htc.fm.ap.activity;

import android.view.MotionEvent;
import android.view.View;

import com.htc.fm.uiutil.LogHelper;

class ListTouchListener implements View.OnTouchListener {
    final FMRadioChannelList channelList;

    ListTouchListener(FMRadioChannelList pChannelList) {
        channelList = pChannelList;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // -- save touch location
        if (channelList.listType==FMRadioChannelList.TYPE_LOCAL_STATIONS_VIEW && event.getAction()==MotionEvent.ACTION_DOWN) {
            channelList.touchLocationX = event.getX();
            LogHelper.logDebug("[AP]FMRadioChannelList", "  mListView.onTouch() ACTION_DOWN x: " + channelList.touchLocationX);
        }
        // Returns false so the touch still reaches the list's own handling for scrolling and
        // clicks.
        return false;
    }
};
