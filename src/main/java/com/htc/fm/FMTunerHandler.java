package com.htc.fm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.htc.fm.IFMTuner.OnEventChangedListener;
import com.htc.fm.IFMTuner.OnStateChangedListener;

/**
 * Runs the tuner commands that FMTunerController sends, one at a time on the controller's tuner
 * thread. Message numbers are FMDef's CMD_* values; -1 ends the thread.
 */
public class FMTunerHandler extends Handler {
    private static final String TAG = "FMTunerHandler";

    private final IFMTuner mTuner = new BroadcomFMTuner();

    public FMTunerHandler(Context context, OnStateChangedListener stateListener,
            OnEventChangedListener eventListener, FMTunerController controller) {
        mTuner.init(context);
        mTuner.setOnStateChangedListener(stateListener);
        mTuner.setOnEventChangedListener(eventListener);
        controller.initPresetAdapter();
    }

    public int getState() {
        return mTuner.getState();
    }

    public int getCmdState() {
        return mTuner.getCmdState();
    }

    public boolean isRssiOn() {
        return mTuner.isRssiOn();
    }

    public boolean isRdsOn() {
        return mTuner.isRdsOn();
    }

    public boolean isWeakSignal() {
        return mTuner.isWeakSignal();
    }

    @Override
    public void handleMessage(Message msg) {
        FMLog.d(TAG, "[" + TAG + "] handleMessage(" + msg.what + ")");
        switch (msg.what) {
        case -1:
            Looper.myLooper().quit();
            break;
        case 1:
            mTuner.seekUp();
            break;
        case 2:
            mTuner.seekDown();
            break;
        case 3:
            mTuner.setRssiOn();
            break;
        case 4:
            mTuner.setRssiOff();
            break;
        case 5:
            mTuner.setRdsOn();
            break;
        case 6:
            mTuner.setRdsOff();
            break;
        case 7:
            mTuner.setStereo();
            break;
        case 8:
            mTuner.setMono();
            break;
        case 9:
            mTuner.setHeadsetOut();
            break;
        case 10:
            mTuner.setSpeakerOut();
            break;
        case 13:
            mTuner.setBand(FMUtils.getBand());
            break;
        case 14:
            mTuner.turnOn(msg.arg1);
            break;
        case 15:
            mTuner.turnOff();
            break;
        case 16:
            mTuner.tune(msg.arg1);
            break;
        case 17:
            mTuner.setVolume(msg.arg1, 1.0);
            break;
        default:
            break;
        }
    }
}
