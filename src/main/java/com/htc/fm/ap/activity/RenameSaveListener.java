/*
 * Saves a new preset name from the rename dialog: it writes the text for the preset's frequency
 * through PresetController and refreshes the list cursor. When the renamed preset is the one
 * currently tuned, it also updates the mini player and sends command 114.
 */
package com.htc.fm.ap.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.htc.fm.storage.database.Preset;
import com.htc.fm.storage.database.PresetController;
import com.htc.fm.uiutil.LogHelper;

class RenameSaveListener implements DialogInterface.OnClickListener {
    final FMRadioChannelList channelList;
    final Preset channelRecord;
    final EditText nameEditText;

    RenameSaveListener(FMRadioChannelList pChannelList, Preset pChannelRecord, EditText pNameEditText) {
        channelList = pChannelList;
        channelRecord = pChannelRecord;
        nameEditText = pNameEditText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogHelper.logDebug("[AP]FMRadioChannelList", "mRenameDialog.onClick() SAVE");
        // The edit text is read again at each use, and the last two arguments are passed as null.
        PresetController.saveOrUpdatePreset(channelList.getApplicationContext(), channelRecord.getFrequency(),
                nameEditText.getText().toString(),
                null, null
                );
        
        // force dbQuery update
        if (channelList.listAdapter != null) {
            // requery reruns the cursor's query so the list shows the new name; this step is
            // skipped when the channel list has no adapter.
            channelList.listAdapter.getCursor().requery();
        }
        // update mini player and notification
        if (channelRecord.getFrequency() == channelList.currentFreq) {
            channelList.setMiniPlayerChannelInfo(channelList.currentFreq, nameEditText.getText().toString());
            LogHelper.logDebug("[AP]FMRadioChannelList", "mRenameDialog.onClick() SAVE update notification");
            channelList.uiService.sendCommand(-1, 114);
        }
    }
};
