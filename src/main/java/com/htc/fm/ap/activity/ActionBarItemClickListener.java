/*
 * Handles a pick in the action bar drop-down: it closes the list, switches the channel list
 * between the local stations and favorites views, and records the choice in the favorite store.
 */
package com.htc.fm.ap.activity;

import android.view.View;
import android.widget.AdapterView;

import com.htc.fm.uiutil.LogHelper;

class ActionBarItemClickListener implements AdapterView.OnItemClickListener {
    final FMRadioChannelList channelList;

    ActionBarItemClickListener(FMRadioChannelList pChannelList) {
        channelList = pChannelList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogHelper.logDebug("[AP]FMRadioChannelList", "mActionBarDropDown.onItemClick()"
                + " position: " + position
                );
        
        // Without a drop-down title the pick is ignored and the drop-down list is not dismissed.
        if (channelList.dropdownTitle == null) {
            return;
        }
        
        channelList.dropdownList.dismiss();
        
        // Any position other than 0 selects favorites, so positions 1 and 2 both switch to the
        // favorites view.
        if (position == 0) { // all preset
            channelList.changeListType(FMRadioChannelList.TYPE_LOCAL_STATIONS_VIEW);
            // The choice is recorded in favoriteStore after the list is switched.
            channelList.favoriteStore.setFavorite(false);
        } else {
            channelList.changeListType(FMRadioChannelList.TYPE_FAVORITES_VIEW);
            channelList.favoriteStore.setFavorite(true);
        }
    }
};
