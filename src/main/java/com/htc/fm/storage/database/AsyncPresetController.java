/*
 * Runs preset lookups off the caller's thread: the static getPreset and getPosition wrap their
 * arguments in a GetPresetTask or GetPositionTask and post it to one background HandlerThread,
 * where tasks run one at a time in posting order. Each task queries PresetController and sends its
 * result to the caller's reportHandler as a Message carrying the caller's what code.
 */
package com.htc.fm.storage.database;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Asynchronous request controller for preset information.
 */
public class AsyncPresetController {
    /**
     * Created eagerly when the class loads, so the worker thread starts on first use of the class
     * and is shared by every request.
     */
    private static AsyncPresetController instance = new AsyncPresetController();
    private HandlerThread handlerThread = new HandlerThread("AsyncPresetController - handlerThread");
    private Handler handler;
    private AsyncPresetController() {
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }
    
    public static AsyncPresetController getInstance() {
        return instance;
    }
    
    public static void getPreset(Context context, Handler reportHandler, int messageWhat, int frequency) {
        getInstance().requestPreset(context, reportHandler, messageWhat, frequency);
    }
    
    public static void getPosition(Context context, Handler reportHandler, int messageWhat, int frequency, 
                boolean isPlayFavorites) {
        getInstance().requestPosition(context, reportHandler, messageWhat, frequency, isPlayFavorites);
    }
    
    private void requestPreset(Context context, Handler reportHandler, int messageWhat, int frequency) {
        GetPresetTask getPresetTask = new GetPresetTask(this, context, frequency, reportHandler, messageWhat);
        handler.post(getPresetTask);
    }
    
    private void requestPosition(Context context, Handler reportHandler, int messageWhat, int frequency, 
                                     boolean isPlayFavorites) {
        GetPositionTask getPositionTask = new GetPositionTask(this, context, frequency, isPlayFavorites, reportHandler, messageWhat);
        handler.post(getPositionTask);
    }
}
