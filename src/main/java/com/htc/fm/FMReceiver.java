/*
 * Broadcast receiver that, for any broadcast delivered to it, deletes the file at
 * FMDef.PATH_FM_AUDIO_STREAM_FLAG if that file exists.
 */
package com.htc.fm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * Deletes the stored FM audio file when a broadcast is received.
 */
public class FMReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is read only for logging, so no action is checked before the file is deleted.
        if (null != intent) {
            FMLog.d("FMReceiver", "[FMReceiver] Action(" + intent.getAction() + ")");
        }
        File file = new File(FMDef.PATH_FM_AUDIO_STREAM_FLAG);
        // A missing file means there is nothing to delete; the boolean returned by delete() is
        // ignored.
        if (null != file && file.exists()) {
            FMLog.d("FMReceiver", "[FMReceiver] file exists()");
            file.delete();
        }
    }

}
