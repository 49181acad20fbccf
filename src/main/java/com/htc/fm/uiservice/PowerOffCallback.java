/*
 * Handles a power-off event: it leaves the foreground, marks power off both in the service and in
 * settingsStore, runs the service's turn-off handling and disables the audio path.
 */
package com.htc.fm.uiservice;

import com.htc.fm.uiservice.receiver.PowerOffReceiver;
import com.htc.fm.uiutil.LogHelper;

class PowerOffCallback extends PowerOffReceiver {

    final UIService service;
    
    PowerOffCallback(UIService service) {
        this.service = service;
    }
    
    @Override
    public void onPowerOff() {
        LogHelper.logDebug("[UISERVICE]UIService", "+onPowerOff()");
        // stop foreground
        service.startForegroundService(false);
        
        service.powerOn = false;
        service.settingsStore.setPower(false);
        service.onTurnOff();
        service.disableAudioPath();

        LogHelper.logDebug("[UISERVICE]UIService", "-onPowerOff()");
    }
}
