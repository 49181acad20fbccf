/*
 * Lets the D-pad center key work the action bar drop-down: it closes the list, flips between the
 * local stations and favorites views based on the flag in the favorite store, and then stores the
 * new flag.
 */
package com.htc.fm.ap.activity;

import android.view.KeyEvent;
import android.view.View;

import com.htc.fm.uiutil.LogHelper;

class ActionBarKeyListener implements View.OnKeyListener {
    final FMRadioChannelList channelList;

    ActionBarKeyListener(FMRadioChannelList pChannelList) {
        channelList = pChannelList;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Starts as consumed, so the center key is reported as handled even when it is skipped for
        // a missing drop-down title; only the default branch clears it, which lets other keys
        // reach normal handling.
        boolean isConsumed = true;
        LogHelper.logDebug("[AP]FMRadioChannelList", "mActionBarDropDown.setOnKeyListener()"
                + " key code: " + keyCode
                );
        
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                if (channelList.dropdownTitle == null) {
                    break;
                }
                channelList.dropdownList.dismiss();
                
                // toggle between all (0) and favorite (1) list
                if (channelList.favoriteStore.isFavorite()) {
                    channelList.changeListType(FMRadioChannelList.TYPE_LOCAL_STATIONS_VIEW);
                    channelList.favoriteStore.setFavorite(false);
                } else {
                    channelList.changeListType(FMRadioChannelList.TYPE_FAVORITES_VIEW);
                    channelList.favoriteStore.setFavorite(true);
                }
            } break;
            default:
                isConsumed = false;
        }
        
        return isConsumed;
    }
};
