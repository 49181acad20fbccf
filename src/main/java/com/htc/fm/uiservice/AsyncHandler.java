/*
 * Runs on the handler's looper and sends each message to one of three UIService callbacks. The
 * message's obj must be a String-keyed map, and the callback gets the map's input frequency and
 * output preset. The what code picks which callback runs.
 */
package com.htc.fm.uiservice;

import android.os.Handler;
import android.os.Message;

import com.htc.fm.storage.database.Preset;
import com.htc.fm.uiutil.LogHelper;

import java.util.Map;

class AsyncHandler extends Handler {
    final UIService service;
    
    AsyncHandler(UIService service) {
        this.service = service;
    }
    
    @Override
    public void handleMessage(Message msg) {
        LogHelper.logDebug("[UISERVICE]UIService", "mAsyncHandler.handleMessage() what: " + msg.what);
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) msg.obj;
        // A message without a map has no frequency or preset to pass on, so it is dropped whatever
        // its what code.
        if (map == null) {
            return;
        }
        int inputFrequency = (Integer) map.get("input_freq");
        Preset outputPreset = (Preset) map.get("output_preset");

        // Codes other than 104, 105 and 106 are ignored, after the map has already been read.
        switch (msg.what) {
        case 104:
            service.updateNotificationCallback(inputFrequency, outputPreset);
            break;
        case 105:
            service.sendRDSToUiCallback(inputFrequency, outputPreset);
            break;
        case 106:
            service.updateLockScreenUICallback(inputFrequency, outputPreset);
            break;
        default:
            break;
        }
    }
}
