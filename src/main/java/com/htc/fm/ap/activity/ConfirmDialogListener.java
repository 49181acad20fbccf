/*
 * Confirms cancelling a scan: it marks the scan as cancelled on the channel list, sends command
 * 107 to the UI service, and closes the scanning dialog if one is open.
 */
package com.htc.fm.ap.activity;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final FMRadioChannelList channelList;

    ConfirmDialogListener(FMRadioChannelList pChannelList) {
        channelList = pChannelList;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        channelList.isScanCancelled = true;
        channelList.uiService.sendCommand(-1, 107);
        if (channelList.scanningDialog != null) {
            channelList.scanningDialog.dismiss();
            channelList.scanningDialog = null;
        }
    }
};
