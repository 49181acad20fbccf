/*
 * Handles the rename dialog's cancel button by logging only; nothing is saved, so the preset keeps
 * its old name.
 */
package com.htc.fm.ap.activity;

import android.content.DialogInterface;

import com.htc.fm.uiutil.LogHelper;

class RenameCancelListener implements DialogInterface.OnClickListener {
    final FMRadioChannelList channelList;

    RenameCancelListener(FMRadioChannelList pChannelList) {
        channelList = pChannelList;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogHelper.logDebug("[AP]FMRadioChannelList", "mRenameDialog.onClick() CANCEL");
    }
};
