/*
 * Passes airplane-mode changes from its receiver base class to the shared UIService. Unless a
 * radio reset has set rivaLocked, it reports the new state to the UI. When airplane mode turns on,
 * it also clears channelSelectPending and calls switchFMRadioState(true).
 */
package com.htc.fm.uiservice;

import com.htc.fm.uiservice.receiver.AirplaneModeReceiver;
import com.htc.fm.uiutil.LogHelper;

/**
 * Handle event of airplane change.
 */
class AirplaneModeCallback extends AirplaneModeReceiver {

    final UIService service;
    
    AirplaneModeCallback(UIService service) {
        this.service = service;
    }
    
    @Override
    public void onAirplaneModeChanged(boolean isAirplaneMode) {
        LogHelper.logDebug("[UISERVICE]UIService",
                "+onAirplaneModeChanged() isAirplaneMode: " + isAirplaneMode + ", isRIVALocked: " + service.rivaLocked);
        if (!service.rivaLocked) {
            // Notify UI the status of airplane mode
            service.sendAirplaneModeStateToUi(isAirplaneMode);

            if (isAirplaneMode) {
                // Cleared first so that the later onTurnOff completion, which turns the radio back
                // on only while this flag is set, stays off.
                service.channelSelectPending = false;
                service.switchFMRadioState(true);
            }
        }
        LogHelper.logDebug("[UISERVICE]UIService", "-onAirplaneModeChanged()");
    }
}
