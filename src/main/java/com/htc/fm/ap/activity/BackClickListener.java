/*
 * Passes a click on its view to the channel list's back handling, so the view acts like the back
 * key.
 */
package com.htc.fm.ap.activity;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final FMRadioChannelList channelList;

    BackClickListener(FMRadioChannelList pChannelList) {
        channelList = pChannelList;
    }

    @Override
    public void onClick(View v) {
        channelList.onBackPressed();
    }
};
