/*
 * Handles onUserPresent from its receiver base class by calling the shared service's
 * prepareToStopService between two debug log lines, and keeps no state other than that service
 * reference.
 */
package com.htc.fm.uiservice;

import com.htc.fm.uiservice.receiver.UnlockScreenReceiver;
import com.htc.fm.uiutil.LogHelper;

/**
 * Each unlock runs prepareToStopService again, the same step onTurnOff ends with.
 */
class ScreenUnlockCallback extends UnlockScreenReceiver {
    
    final UIService service;
    
    ScreenUnlockCallback(UIService service) {
        this.service = service;
    }

    @Override
    public void onUserPresent() {
        LogHelper.logDebug("[UISERVICE]UIService", "+unlockScreen()");
        service.prepareToStopService();
        LogHelper.logDebug("[UISERVICE]UIService", "-unlockScreen()");
    }
}
