/*
 * Carries results of work started elsewhere back to FMRadioMain's callbacks. Each message must
 * hold a String-keyed map in obj; the what code chooses the callback and which map entries are
 * read.
 */
package com.htc.fm.ap.activity;

import android.os.Handler;
import android.os.Message;

import com.htc.fm.storage.database.Preset;
import com.htc.fm.uiutil.LogHelper;

import java.util.Map;

class AsyncResultHandler extends Handler {
    final FMRadioMain radioMain;
    
    AsyncResultHandler(FMRadioMain _instance) {
        radioMain = _instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        // When obj is null the message is dropped, whatever its what code is, so no callback runs.
        Map<String, Object> resMap = (Map<String, Object>) msg.obj;

        if (resMap != null) {
            switch (msg.what) {

            // Every case unboxes its "input_freq" entry and the track counts into int, so these
            // keys must be present with Integer values.
            case 103:
                LogHelper.logDebug("[AP]FMRadioMain", "ASYNC_SHOW_TRACK_INFO");
                {
                    int freq = (Integer) resMap.get("input_freq");
                    int outputCurTrack = (Integer) resMap.get("output_current_track");
                    int outputTotalTrack = (Integer) resMap.get("output_total_track");
                    radioMain.showTrackInfoCallback(freq, outputCurTrack, outputTotalTrack);
                }
                break;

            // This case and case 101 read the same two entries and differ only in the FMRadioMain
            // callback they call.
            case 102:
                LogHelper.logDebug("[AP]FMRadioMain", "ASYNC_BTN_FAVORITE_CLICK");
                {
                    int freq = (Integer) resMap.get("input_freq");
                    Preset outputPreset = (Preset) resMap.get("output_preset");
                    radioMain.btnFavoriteClickCallback(freq, outputPreset);
                }
                break;

            case 101:
                LogHelper.logDebug("[AP]FMRadioMain", "ACTION_DO_UPDATE_FAVORITE_BUTTON_COLOR");
                {
                    int freq = (Integer) resMap.get("input_freq");
                    Preset outputPreset = (Preset) resMap.get("output_preset");
                    radioMain.toggleFavoriteButtonColorCallback(freq, outputPreset);
                }
                break;

            // A what code other than 101, 102 or 103 is ignored even when a map is attached.
            default:
                // do nothing.
            }
        }
    }
}
