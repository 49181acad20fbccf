package com.htc.fm.uiservice;

import com.htc.fm.uiservice.receiver.HeadsetReceiver;
import com.htc.fm.uiutil.FmRadioUtil;
import com.htc.fm.uiutil.LogHelper;

/**
 * Handle event of headset plugin change.
 */
class HeadsetModeCallback extends HeadsetReceiver {
    
    final UIService service;

    HeadsetModeCallback(UIService service) {
        this.service = service;
    }
    
    /**
     * Callback when headset mode changes.
     * Records the headset status, switches the audio output and turns the radio off or on as needed.
     *
     * @param isHeadsetPlugged
     *            whether the headset is plugged
     */
    @Override
    public void onHeadsetPlugged(boolean isHeadsetPlugged) {
        LogHelper.logDebug("[UISERVICE]UIService", "+onHeadsetModeChanged() isHeadsetPlugged: " + isHeadsetPlugged +  ", isTurning: " + service.turning + ", isRIVALocked: " + service.rivaLocked);

        // Stored even while locked, so onResetFinish sees the current headset state.
        service.headsetPlugged = isHeadsetPlugged;

        // Skip while the radio is locked by a reset.
        if (!service.rivaLocked) {
            service.sendHeadsetStateToUi(isHeadsetPlugged);

            // Set so that onTurnOff can switch the radio back on if the turn-on conditions hold
            // after this change.
            service.channelSelectPending = true;
            // Only a plug-in while the app is in the foreground takes the false path. An unplug,
            // or a plug-in in the background, takes the true path.
            if (FmRadioUtil.isForeground(service) && isHeadsetPlugged) {
                service.switchFMRadioState(false);
            } else {
                service.switchFMRadioState(true);
            }
            
            // On unplug, focus is given up and the lock screen shows 10001, as onTurnOff does
            // without a headset.
            if (!isHeadsetPlugged) {
                service.audioRouter.disable();
            	service.lockScreenController.setPlaybackState(10001);
            }
        }
        LogHelper.logDebug("[UISERVICE]UIService", "-onHeadsetModeChanged()");
    }
}
