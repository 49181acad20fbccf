/*
 * Handles the context menu for a single preset in the channel list. items holds string resource
 * ids in menu order, so the tapped index selects an id, and only the rename and delete ids do
 * anything.
 */
package com.htc.fm.ap.activity;

import android.content.DialogInterface;

import com.htc.fm.R;
import com.htc.fm.storage.database.Preset;

class ChannelListDialogClickListener implements DialogInterface.OnClickListener {
    final FMRadioChannelList list;
    final int[] items;
    final Preset preset;

    ChannelListDialogClickListener(FMRadioChannelList _instance, int[] _items, Preset _preset) {
        list = _instance;
        items = _items;
        preset = _preset;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The dialog is dismissed first, so an index outside items still closes it and then
        // nothing else happens.
        if(which<0 || which>=items.length)
            return;

        // An id other than rename or delete falls through the switch and does nothing.
        switch (items[which]) {
        case R.string.common_va_rename:
            list.showRenameDialog(preset);
            break;
        case R.string.common_va_delete:
            // Without an adapter nothing is deleted. Otherwise the row leaves the adapter before
            // deleteSelectedItem runs, both keyed by selectedPosition.
            if (list.listAdapter != null) {
                list.listAdapter.setSelectedItem(list.selectedPosition);
                list.deleteSelectedItem();
            }
            break;
        }
    }

}
