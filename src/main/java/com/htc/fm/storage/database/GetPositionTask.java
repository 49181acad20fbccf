/*
 * Worker-thread job that finds where a frequency falls in the favorite or scan list and reports it
 * to a Handler as a Map inside a Message with the given what code.
 */
package com.htc.fm.storage.database;

import android.content.Context;
import android.os.Handler;

import com.htc.fm.uiutil.LogHelper;

import java.util.HashMap;
import java.util.Map;

class GetPositionTask implements Runnable {
    final AsyncPresetController controller;
    final Context context;
    final int freq;
    final boolean isPlayFavorites;
    final Handler handler;
    final int messageWhat;
    
    GetPositionTask(AsyncPresetController controller, Context context, int freq, 
                          boolean isPlayFavorites, Handler handler, int messageWhat) {
        this.controller = controller;
        this.context = context;
        this.freq = freq;
        this.isPlayFavorites = isPlayFavorites;
        this.handler = handler;
        this.messageWhat = messageWhat;
    }
    
    public void run() {
        LogHelper.logDebug("[STORAGE]AsyncPresetController", "+getPositionByWorkerThread() thread: " + Thread.currentThread().getName());        
        int[] out_count = PresetController.getPosition(context, freq, isPlayFavorites);
        Map map = new HashMap();
        map.put("input_freq", freq);
        map.put("input_is_play_favorite", isPlayFavorites);
        
        // getPosition returns null when the frequency is not positive or is not in the chosen
        // list; then the map holds only the two input keys, so receivers must check for the output
        // keys. Index 0 is the 1-based rank and index 1 is the list size.
        if (out_count != null && out_count.length == 2) {
            map.put("output_current_track", out_count[0]);
            map.put("output_total_track", out_count[1]);
        }
        
        handler.obtainMessage(messageWhat, map).sendToTarget();
        LogHelper.logDebug("[STORAGE]AsyncPresetController", "-getPositionByWorkerThread()");
    }
}
