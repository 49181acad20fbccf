package com.htc.fm.uiservice;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.htc.fm.uiutil.LogHelper;

/**
 *  Listen to phone state change.
 */
class CallStateListener extends PhoneStateListener {
    
    final UIService service;

    CallStateListener(UIService service) {
        this.service = service;
    }
    
    /**
     * The listener for phone state change. When the call ends, the audio path is enabled again,
     * audio focus is requested and this listener is unregistered.
     *
     * @param state
     *            the in {@link TelephonyManager#CALL_STATE_RINGING},{@link TelephonyManager#CALL_STATE_OFFHOOK},
     *            {@link TelephonyManager#CALL_STATE_IDLE}.
     * @param incomingNumber
     *            the incoming number when ringing.
     */
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        LogHelper.logDebug("[UISERVICE]UIService", "+CellPhoneStateListener.onCallStateChanged()");

        switch (state) {
        // Ringing and off-hook only log; onTurnOn already disabled the path when the phone was not
        // idle.
        case TelephonyManager.CALL_STATE_RINGING:
            LogHelper.logDebug("[UISERVICE]UIService", "  TelephonyManager.CALL_STATE_RINGING");
            break;

        case TelephonyManager.CALL_STATE_OFFHOOK:
            LogHelper.logDebug("[UISERVICE]UIService", "  TelephonyManager.CALL_STATE_OFFHOOK");
            break;

        case TelephonyManager.CALL_STATE_IDLE:
            LogHelper.logDebug("[UISERVICE]UIService", "  TelephonyManager.CALL_STATE_IDLE");
            // The path is enabled at once. The focus request waits 500 ms and then retries every
            // 100 ms until it is granted.
            service.messageHandler.sendEmptyMessage(AudioHandler.ENABLE_AUDIO_PATH);
            service.messageHandler.sendEmptyMessageDelayed(AudioHandler.REQUEST_AUDIO_FOCUS, 500);
            
            // stop listening when the phone call ends.
            service.unregisterPhoneStateListener();
            break;

        default:
            break;
        }
        
        LogHelper.logDebug("[UISERVICE]UIService", "-CellPhoneStateListener.onCallStateChanged()");
    }
}
