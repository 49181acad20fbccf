/*
 * Worker-thread job that reads the preset stored for one frequency and posts a Map holding the
 * input frequency and the Preset to the caller's Handler, with the caller's what code.
 */
package com.htc.fm.storage.database;

import android.content.Context;
import android.os.Handler;

import com.htc.fm.uiutil.LogHelper;

import java.util.HashMap;
import java.util.Map;

class GetPresetTask implements Runnable {
    final AsyncPresetController controller;
    final Context context;
    final int freq;
    final Handler handler;
    final int messageWhat;
    
    GetPresetTask(AsyncPresetController controller, Context context, int freq, Handler handler, int messageWhat) {
        this.controller = controller;
        this.context = context;
        this.freq = freq;
        this.handler = handler;
        this.messageWhat = messageWhat;
    }
    
    public void run() {        
        LogHelper.logDebug("[STORAGE]AsyncPresetController", "+getPresetByWorkerThread() thread: " + Thread.currentThread().getName());
        Preset output = PresetController.getPreset(context, freq);
        Map map = new HashMap();
        map.put("input_freq", freq);
        // Null when no row exists for the frequency; the key is put either way, so receivers must
        // test the value, not the key.
        map.put("output_preset", output);
        handler.obtainMessage(messageWhat, map).sendToTarget();
        LogHelper.logDebug("[STORAGE]AsyncPresetController", "-getPresetByWorkerThread()");        
    }
}
