/*
 * Turns command messages into calls on one BroadcomFMTuner that it builds and owns, so tuner
 * operations run one after another, in arrival order, on the thread whose Looper this Handler is
 * bound to. The constructor sets up the tuner with the context, registers the two listeners and
 * then has the controller set up its preset adapter. The getters read the tuner directly, outside
 * the queue. A command's value, when it has one, travels in arg1.
 */
package com.htc.fm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.htc.fm.IFMTuner.OnEventChangedListener;
import com.htc.fm.IFMTuner.OnStateChangedListener;

/**
 * Runs the tuner commands that FMTunerController sends, one at a time on the controller's tuner
 * thread. Message numbers are FMDef's CMD_* values; CMD_THREAD_QUIT ends the thread.
 */
public class FMTunerHandler extends Handler {
    private static final String TAG = "FMTunerHandler";

    /**
     * Created with the handler and never replaced, so every command and getter reaches the same
     * tuner.
     */
    private final IFMTuner mTuner = new BroadcomFMTuner();

    /**
     * The implicit super() binds this Handler to the calling thread's Looper, so build it on the
     * thread that should run the commands, after Looper.prepare(), or Handler throws.
     */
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
        case FMDef.CMD_THREAD_QUIT:
            // Quits the Looper of the thread handling this message, which is the one this handler
            // is bound to; messages still queued are discarded.
            Looper.myLooper().quit();
            break;
        case FMDef.CMD_SEEK_UP:
            mTuner.seekUp();
            break;
        case FMDef.CMD_SEEK_DOWN:
            mTuner.seekDown();
            break;
        case FMDef.CMD_RSSI_ON:
            mTuner.setRssiOn();
            break;
        case FMDef.CMD_RSSI_OFF:
            mTuner.setRssiOff();
            break;
        case FMDef.CMD_RDS_ON:
            mTuner.setRdsOn();
            break;
        case FMDef.CMD_RDS_OFF:
            mTuner.setRdsOff();
            break;
        case FMDef.CMD_STEREO:
            mTuner.setStereo();
            break;
        case FMDef.CMD_MONO:
            mTuner.setMono();
            break;
        case FMDef.CMD_AUDIO_HEADSET:
            mTuner.setHeadsetOut();
            break;
        case FMDef.CMD_AUDIO_SPEAKER:
            mTuner.setSpeakerOut();
            break;
        case FMDef.CMD_SET_BAND:
            // The band is read from FMUtils when the command runs; it is not carried in the
            // message.
            mTuner.setBand(FMUtils.getBand());
            break;
        case FMDef.CMD_TURN_ON:
            mTuner.turnOn(msg.arg1);
            break;
        case FMDef.CMD_TURN_OFF:
            mTuner.turnOff();
            break;
        case FMDef.CMD_TUNE:
            mTuner.tune(msg.arg1);
            break;
        case FMDef.CMD_SET_VOLUME:
            // arg1 is passed unchanged, with a fixed 1.0 as the second argument.
            mTuner.setVolume(msg.arg1, 1.0);
            break;
        // Unknown command numbers are dropped after the log line above.
        default:
            break;
        }
    }
}
