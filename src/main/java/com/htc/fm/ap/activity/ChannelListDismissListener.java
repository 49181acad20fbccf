/*
 * Calls removeDialog(8) whenever the dialog is dismissed, so the activity drops that managed
 * dialog and builds it again the next time it is shown.
 */
package com.htc.fm.ap.activity;

import android.content.DialogInterface;

class ChannelListDismissListener implements DialogInterface.OnDismissListener {
    final FMRadioChannelList list;

    ChannelListDismissListener(FMRadioChannelList _instance) {
        list = _instance;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        list.removeDialog(8);
    }
}
