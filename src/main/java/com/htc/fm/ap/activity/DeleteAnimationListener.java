/*
 * Hooks the channel list to three callbacks: a does nothing, c refreshes the list adapter, and b
 * returns the list to its normal state by accepting content changes again, resetting the title,
 * switching to the favorites view, re-checking the list data, refreshing the footer bar and
 * re-enabling the cancel button.
 */
package com.htc.fm.ap.activity;

import com.htc.fm.R;
import com.htc.fm.uiutil.LogHelper;
import com.htc.lib1.cc.widget.cm;

class DeleteAnimationListener implements cm {
    final FMRadioChannelList channelList;

    DeleteAnimationListener(FMRadioChannelList pChannelList) {
        channelList = pChannelList;
    }

    @Override
    public void a() {
    }

    @Override
    public void b() {
        LogHelper.logDebug("[AP]FMRadioChannelList", "+mListView.DeleteAnimationListener.onAnimationEnd()");
        channelList.listAdapter.setIgnoreContentChanged(false);
        channelList.setActionBarTitle(R.string.fm_all_presets_title);
        channelList.changeListType(FMRadioChannelList.TYPE_FAVORITES_VIEW);
        channelList.checkListData();
        channelList.refreshFooterbar(false);
        channelList.cancelButton.setEnabled(true);
        LogHelper.logDebug("[AP]FMRadioChannelList", "-mListView.DeleteAnimationListener.onAnimationEnd()");
    }

    @Override
    public void c() {
        channelList.listAdapter.notifyDataSetChanged();
    }
};
