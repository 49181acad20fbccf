/*
 * Opens the channel list's shared drop-down list from an action bar click, positioned at whichever
 * view was tapped.
 */
package com.htc.fm.ap.activity;

import android.view.View;

import com.htc.fm.uiutil.LogHelper;

class ActionBarDropDownClickListener implements View.OnClickListener {
    final FMRadioChannelList list;

    ActionBarDropDownClickListener(FMRadioChannelList _instance) {
        list = _instance;
    }

    @Override
    public void onClick(View v) {
        LogHelper.logDebug("[AP]FMRadioChannelList", "mActionBarDropDown.onClick()");
        // The anchor is set on every click, before show, so the list appears at the view that was
        // tapped.
        list.dropdownList.setAnchorView(v);
        list.dropdownList.show();
    }

}
