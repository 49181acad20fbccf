package com.htc.fm.uiservice;

import android.os.Bundle;

import com.htc.fm.uiservice.receiver.FMDriverStateReceiver;
import com.htc.fm.uiservice.receiver.MediaButtonsReceiver;
import com.htc.fm.uiutil.FmRadioUtil;
import com.htc.fm.uiutil.LogHelper;
import com.htc.fm.uiutil.UiServiceSender;

/** Handle FM radio event. */
class RadioEventListener extends FMDriverStateReceiver {
    
    final UIService service;

    RadioEventListener(UIService service) {
        this.service = service;
    }
    
    /**
     * Callback for completion of turnOn() operation.
     */
    @Override
    public void onTurnOn() {
        LogHelper.logDebug("[UISERVICE]UIService", "+UIService.onTurnOn() isTurnOn: " + service.powerOn);
        // A turn-on reply counts only while command 1 is processing; otherwise it is logged and
        // ignored and the queue keeps waiting.
        if (service.radioCommandQueue.getProcessingCommand() != 1) {
            LogHelper.logDebug("[UISERVICE]UIService", "-UIService.onTurnOn() Reply command is wrong. commandProcessing: " + service.radioCommandQueue.getProcessingCommand());
        } else {
            // A repeated reply while already on changes nothing.
            if (service.powerOn) {
                LogHelper.logDebug("[UISERVICE]UIService", "-UIService.onTurnOn()");
            } else {
                // State is updated and stale RDS text cleared before the queue is released, so
                // anything the queue starts from onCallbackReceived already sees the radio on.
                service.powerOn = true;
                service.settingsStore.setPower(true);
                service.turning = false;
                service.rdsFormatter.clearRDS();
                service.radioCommandQueue.onCallbackReceived(1);

                // The radio stays on only with a headset plugged and airplane mode off; otherwise
                // the else branch sends it straight back off.
                boolean isAirplaneMode = FmRadioUtil.isOnAirplane2(service);
                LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onTurnOn() HeadsetPlugged: " + service.headsetPlugged);
                LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onTurnOn() AirplaneMode: " + isAirplaneMode);
                if (service.headsetPlugged && !isAirplaneMode) {
                    LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onTurnOn() ForceTurnOff: " + service.forceTurnOff);
                    // forceTurnOff is set on a permanent audio focus loss, so a turn-on that
                    // completes afterwards is turned off again here, with nothing else set up, and
                    // the flag is cleared.
                    if (service.forceTurnOff) {
                        service.switchFMRadioState2(true);
                        service.forceTurnOff = false;
                        LogHelper.logDebug("[UISERVICE]UIService", "-UIService.onTurnOn() on --> off");
                        return;
                    }
                    
                    service.onTurnOn2();

                    service.sendToRadioService2(FMRadioServiceIntentBuilder.getCommand8Intent());

                    // During a call the path is disabled and transientMute set; a call-state
                    // listener is registered so the path can be enabled again once the call goes
                    // idle.
                    if (!service.isPhoneIdle2()) {
                        LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onTurnOn() isPhoneIdle: false");
                        service.registerPhoneStateListener2();
                        service.messageHandler.sendEmptyMessage(AudioHandler.DISABLE_AUDIO_PATH);
                        service.transientMute = true;
                    } else {
                        LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onTurnOn() isPhoneIdle: true");
                        service.messageHandler.sendEmptyMessageDelayed(AudioHandler.SWITCH_AUDIO_PATH, 100); // Delay the audio path
                        service.transientMute = false;
                    }
                    
                    // start foreground
                    service.startForegroundService(true);
                    
                    // Command 9 is queued after going foreground and command 8 before the call
                    // check; onResetFinish queues them as 9 then 8.
                    service.sendToRadioService2(FMRadioServiceIntentBuilder.getCommand9Intent());
                    MediaButtonsReceiver.registerMediaButtonReceiver2(service, service.audioManager);
                    
                    service.lockScreenController.registerRemoteControlClient();
                    service.lockScreenController.setPlaybackState(3);
                    LogHelper.logDebug("[UISERVICE]UIService", "-UIService.onTurnOn()");
                } else {
                    LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onTurnOn() on --> off");
                    // Cleared so the coming onTurnOff does not switch the radio back on.
                    service.channelSelectPending = false;

                    // Notify UI the status of airplane mode and headset
                    if (isAirplaneMode) {
                    	// The UI gets one notification, and airplane mode takes priority over the
                    	// headset state.
                    	service.sendAirplaneModeStateToUi2(isAirplaneMode);
                    } else {
                    	service.sendHeadsetStateToUi2(service.headsetPlugged);
                    }
                    
                    service.switchFMRadioState2(true);
                    LogHelper.logDebug("[UISERVICE]UIService", "-UIService.onTurnOn()");
                }
            }
        }
    }

    /**
     * Callback for RSSI (rx field strength) changes.
     *
     * @param newRssi
     *            the new rssi.
     */
    @Override
    public void onRssiReport(int newRssi) {
        LogHelper.logDebug("[UISERVICE]UIService", "UIService.onRssiChanged() newRssi: " + newRssi);
        // Callback for RSSI
        Bundle parameter = new Bundle();
        parameter.putInt("command", 1004);
        service.sendMessageToUi2(parameter);

    }
    
   /**
     * Callback for RDS (station name).
     *
     * @param newFreq
     *            the new freq.
     * @param newRds
     *            the new rds.
     */
    @Override
    public void onRdsReceived(int newFreq, String newRds) {
        LogHelper.logDebug("[UISERVICE]UIService", "UIService.onRDSChanged() newFreq: " + newFreq
                + ", newRDS: " + newRds);
        // The formatter is updated before the UI send, so the UI gets the new text for newFreq.
        service.rdsFormatter.updateRDS(newFreq, newRds);
        service.sendRDSToUiAsync2(newFreq);
    }
    
    /**
     * Callback for completion of turnOff() operation.
     */
    @Override
    public void onTurnOff() {
        LogHelper.logDebug("[UISERVICE]UIService", "+UIService.onTurnOff() isTurnOn: " + service.powerOn);
        // An off reply while on and not processing command 2 is an unexpected turn-off; the radio
        // is started again at currentFrequency instead of recording the off state.
        if (service.radioCommandQueue.getProcessingCommand() != 2 && service.powerOn) {
            LogHelper.logDebug("[UISERVICE]UIService", "-UIService.onTurnOff() Reply command is wrong. commandProcessing: " + service.radioCommandQueue.getProcessingCommand());
            // Unexpected turn off, turn the radio on again.
            service.powerOn = false;
            // powerOn was cleared just above, so the coming onTurnOn passes its powerOn check and
            // runs the full start-up.
            UiServiceSender uiServiceSender = new UiServiceSender(service.getApplicationContext(), UIService.class);
            uiServiceSender.sendCommand(service.currentFrequency, 1);
            LogHelper.logDebug("[UISERVICE]UIService", "+FMRadioUtil.turnOn()  Current Frequency =" + service.currentFrequency);
            FmRadioUtil.turnOn2(uiServiceSender);
            LogHelper.logDebug("[UISERVICE]UIService", "-FMRadioUtil.turnOn()");
        } else {
            // A reply while already off is ignored.
            if (!service.powerOn) {
                LogHelper.logDebug("[UISERVICE]UIService", "-UIService.onTurnOff()");
            } else {
                service.powerOn = false;
                service.settingsStore.setPower(false);
                service.turning = false;

            	// A radio that is off cannot be scanning, so every scan flag is reset.
            	service.prepareToScan = false;
            	service.scanning = false;
            	service.scanStopping = false;
                service.rdsFormatter.clearRDS();
                
                // The queue is released only after all off state is recorded.
                service.radioCommandQueue.onCallbackReceived(2);

                LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onTurnOff() HeadsetPlugged: " + service.headsetPlugged + ", isTurnOffByHeadsetUnplugged: " + service.channelSelectPending);
                // channelSelectPending is set by a headset change. If the turn-on conditions hold
                // again, the radio goes back on instead of the service shutting down.
                if (service.channelSelectPending && service.isMatchTurnOnConditions2()) {
                    LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onTurnOff() off --> on");

                    // Notify UI the status of the headset
                    service.sendHeadsetStateToUi2(service.headsetPlugged);
                    
                    service.channelSelectPending = false;
                    service.switchFMRadioState2(false);                    
                    LogHelper.logDebug("[UISERVICE]UIService", "-UIService.onTurnOff()");
                } else {
                	service.forceTurnOff = false;
                	service.onTurnOff2();

                	service.transientMute = false;
                	service.startForegroundService(false);

                	// Update lockscreen state
                    service.lockScreenController.updateLockScreenUI(service.powerOn, service.currentFrequency);
                    if (service.headsetPlugged) {
                        service.lockScreenController.setPlaybackState(1);
                    } else {
                        service.lockScreenController.setPlaybackState(10001);
                    }
                    
                    // stopForeground(true) also removes the notification before the service
                    // prepares to stop.
                    service.stopForeground(true);
                	service.prepareToStopService2();                	
                	LogHelper.logDebug("[UISERVICE]UIService", "-UIService.onTurnOff()");
                }
            }
        }
    }

    /**
     * Callback when we finish a successful tune()
     *
     * @param newFreq
     *            the new freq.
     */
    @Override
    public void onTune(int newFreq) {
        LogHelper.logDebug("[UISERVICE]UIService", "UIService.onFrequencyChanged() newFreq: " + newFreq + ", previousNextFrequency: " + service.previousNextFrequency);
        // Recorded before the command check, so the hardware's latest frequency is kept even when
        // the reply is ignored.
        service.hardwareCallbackFrequency = newFreq;
        
        // A tune reply is accepted when no command is processing (-1) or during command 5.
        if (service.radioCommandQueue.getProcessingCommand() != -1 && service.radioCommandQueue.getProcessingCommand() != 5) {
            LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onFrequencyChanged() Reply command is wrong. commandProcessing: " + service.radioCommandQueue.getProcessingCommand());
        } else {
            LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onFrequencyChanged() WHAT_TUNE callback");
            
            service.tuningChannel = false;
            service.radioCommandQueue.onCallbackReceived(service.radioCommandQueue.getProcessingCommand());

            // Another station was requested while this tune ran. For example, a reply for 9950
            // while 10110 is pending tunes again to 10110 and skips the UI update for 9950.
            if (-1 != service.previousNextFrequency && service.previousNextFrequency != newFreq) {
                LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onFrequencyChanged() tune again newFreq: " + newFreq + ", previousNextFrequency: " + service.previousNextFrequency);
                service.tune2(service.previousNextFrequency);
            } else {
                // -1 marks that no retune is pending once the requested frequency is reached.
                service.previousNextFrequency = -1;

                service.onFreqChanged3(newFreq);
                Bundle parameter = new Bundle();
                parameter.putInt("command", 1005);
                service.setTrackInfoToUi2(newFreq, parameter);
                service.sendMessageToUi2(parameter);

                service.sendRDSToUiAsync2(newFreq);
            }
        }
    }

    /**
     * Callback when seek started.
     */
    @Override
    public void onSeeking() {
        LogHelper.logDebug("[UISERVICE]UIService", "UIService.onSeeking()");
    }

    /**
     * Callback for completion of seek() operation.
     *
     * @param newFreq
     *            the new freq.
     */
    @Override
    public void onSeek(int newFreq) {
        LogHelper.logDebug("[UISERVICE]UIService", "UIService.onSeek() newFreq: " + newFreq);
        // Kept even when the reply is then ignored.
        service.hardwareCallbackFrequency = newFreq;
                
        // Seek replies count only while command 3 or 4 is processing.
        if (service.radioCommandQueue.getProcessingCommand() != 3 && service.radioCommandQueue.getProcessingCommand() != 4) {
            LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onFrequencyChanged() Reply command is wrong. commandProcessing: " + service.radioCommandQueue.getProcessingCommand());
        } else {
            LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onFrequencyChanged() WHAT_SEEK_UP/WHAT_SEEK_DOWN callback");
            service.seeking = false;
            service.radioCommandQueue.onCallbackReceived(service.radioCommandQueue.getProcessingCommand());
            // The lock screen gets newFreq directly, before updateSeekedFrequency runs.
            service.lockScreenController.updateLockScreenUI(service.powerOn, newFreq);

            service.onSeek2(newFreq);
            
            Bundle parameter = new Bundle();
            parameter.putInt("command", 1002);
            service.sendMessageToUi2(parameter);
        }
    }
    
    /**
     * Callback when reset start.
     */
    @Override
    public void onResetStart() {
        LogHelper.logDebug("[UISERVICE]UIService", "+UIService.onResetStart()");
        // While a reset runs, the queue is locked, and the headset and airplane callbacks skip
        // their handling because they check rivaLocked.
        service.rivaLocked = true;
        service.radioCommandQueue.setLocked(service.rivaLocked);
        service.sendRivaLockStateToUi2();
        LogHelper.logDebug("[UISERVICE]UIService", "-UIService.onResetStart()");
    }
    
    /**
     * Callback when reset finished.
     */
    @Override
    public void onResetFinish() {
        LogHelper.logDebug("[UISERVICE]UIService", "+UIService.onResetFinish() isTurnOn: " + service.powerOn);
        // Notify UI that the radio is unlocked
        service.rivaLocked = false;
        service.radioCommandQueue.setLocked(service.rivaLocked);
        service.sendRivaLockStateToUi2();

        // Only a radio that was on is restored. It retunes to the stored frequency, since
        // callbacks during the reset were skipped.
        if (service.powerOn) {
            boolean isAirplaneMode = FmRadioUtil.isOnAirplane2(service);
            LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onResetFinish() AirplaneMode: " + isAirplaneMode);
            LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onResetFinish() HeadsetPlugged: " + service.headsetPlugged);
            if (service.headsetPlugged && !isAirplaneMode) {
                service.tune2(service.frequencyStore.getFreq());
                service.sendToRadioService2(FMRadioServiceIntentBuilder.getCommand9Intent());
                service.sendToRadioService2(FMRadioServiceIntentBuilder.getCommand8Intent());
                service.messageHandler.sendEmptyMessageDelayed(AudioHandler.SWITCH_AUDIO_PATH, 100);
            } else {
                // on -> off
                LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onResetFinish() on --> off");
                // Cleared so the coming onTurnOff does not switch the radio back on.
                service.channelSelectPending = false;

                // Notify UI the status of airplane mode and headset
                if (isAirplaneMode) {
                	service.sendAirplaneModeStateToUi2(isAirplaneMode);
                } else {
                	service.sendHeadsetStateToUi2(service.headsetPlugged);
                }
                
                service.switchFMRadioState2(true);
            }
        }

        LogHelper.logDebug("[UISERVICE]UIService", "-UIService.onResetFinish()");
    }
}
