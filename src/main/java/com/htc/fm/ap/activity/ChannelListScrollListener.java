/*
 * Writes profiling markers around flings in the station list. No work happens on each scroll step.
 */
package com.htc.fm.ap.activity;

import android.widget.AbsListView;

import com.htc.fm.uiutil.LogHelper;

class ChannelListScrollListener implements AbsListView.OnScrollListener {
    final FMRadioChannelList list;

    ChannelListScrollListener(FMRadioChannelList _instance) {
        list = _instance;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only fling start and the return to idle are logged, so a drag that never flings logs
        // only the finish marker, and touch scrolling logs nothing.
        switch(scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            LogHelper.logVerbose("[AutoProf](2101) [FPS][FM_RADIO][STATION_LIST][START]");
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            LogHelper.logVerbose("[AutoProf](2102) [FPS][FM_RADIO][STATION_LIST][FINISH]");
            break;
        }
    }
}
