/*
 * Receives the radio driver's callbacks and applies them to the shared UIService state. Each
 * completion callback first checks which command the service's radioCommandQueue reports as
 * processing, and only logs replies that do not match. On a match it updates flags, releases the
 * queue with onCallbackReceived and sends results to the UI as bundles tagged with a command code.
 * Turn-on and turn-off completions also use headset, airplane mode, call state and pending flags
 * to decide whether the radio keeps its new state or is switched back. Reset start and finish lock
 * and unlock the queue through rivaLocked.
 */
package com.htc.fm.uiservice;

import android.os.Bundle;

import com.htc.fm.uiservice.receiver.FMDriverStateReceiver;
import com.htc.fm.uiservice.receiver.MediaButtonsReceiver;
import com.htc.fm.uiutil.FmRadioUtil;
import com.htc.fm.uiutil.LogHelper;
import com.htc.fm.uiutil.UiServiceSender;

/** Handle FM radio event. */
class RadioEventListener extends FMDriverStateReceiver {
    
    /**
     * Every callback reads and writes fields on this service; the listener keeps no other state.
     */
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
        // A reply that arrives while the queue is processing a command other than 1 is only
        // logged, and no state changes.
        if (service.radioCommandQueue.getProcessingCommand() != 1) {
            LogHelper.logDebug("[UISERVICE]UIService", "-UIService.onTurnOn() Reply command is wrong. commandProcessing: " + service.radioCommandQueue.getProcessingCommand());
        } else {
            // When powerOn is already true, a repeated reply is only logged, so the setup below
            // runs once for each change from off to on.
            if (service.powerOn) {
                LogHelper.logDebug("[UISERVICE]UIService", "-UIService.onTurnOn()");
            } else {
                // Power is recorded in memory and in settingsStore, and the queue is released with
                // onCallbackReceived(1), before the keep-or-switch decision. So even the branches
                // that switch the radio off again start from an on state.
                service.powerOn = true;
                service.settingsStore.setPower(true);
                service.turning = false;
                service.rdsFormatter.clearRDS();
                service.radioCommandQueue.onCallbackReceived(1);

                boolean isAirplaneMode = FmRadioUtil.isOnAirplane(service);
                LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onTurnOn() HeadsetPlugged: " + service.headsetPlugged);
                LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onTurnOn() AirplaneMode: " + isAirplaneMode);
                // The radio stays on only with a plugged headset and airplane mode off. For
                // example, a turn-on that completes after the headset was unplugged takes the else
                // branch and is switched back off.
                if (service.headsetPlugged && !isAirplaneMode) {
                    LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onTurnOn() ForceTurnOff: " + service.forceTurnOff);
                    // forceTurnOff is set on a permanent audio focus loss, so a turn-on that
                    // completes afterwards is turned off again here, with nothing else set up, and
                    // the flag is cleared.
                    if (service.forceTurnOff) {
                        // After a switch requested here, forceTurnOff is cleared and the method
                        // returns without starting the foreground, the audio path or the lock
                        // screen.
                        service.switchFMRadioState(true);
                        service.forceTurnOff = false;
                        LogHelper.logDebug("[UISERVICE]UIService", "-UIService.onTurnOn() on --> off");
                        return;
                    }
                    
                    service.onTurnOn();

                    service.sendToRadioService(FMRadioServiceIntentBuilder.getCommand8Intent());

                    // During a call the audio path is disabled and the phone state listener is
                    // registered; its idle handling re-enables the path and requests focus.
                    // transientMute records this temporary mute.
                    if (!service.isPhoneIdle()) {
                        LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onTurnOn() isPhoneIdle: false");
                        service.registerPhoneStateListener();
                        service.messageHandler.sendEmptyMessage(AudioHandler.DISABLE_AUDIO_PATH);
                        service.transientMute = true;
                    } else {
                        LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onTurnOn() isPhoneIdle: true");
                        // The path switch is posted to messageHandler to run 100 ms later instead
                        // of running here.
                        service.messageHandler.sendEmptyMessageDelayed(AudioHandler.SWITCH_AUDIO_PATH, 100); // Delay the audio path
                        service.transientMute = false;
                    }
                    
                    // start foreground
                    service.startForegroundService(true);
                    
                    service.sendToRadioService(FMRadioServiceIntentBuilder.getCommand9Intent());
                    MediaButtonsReceiver.registerMediaButtonReceiver(service, service.audioManager);
                    
                    service.lockScreenController.registerRemoteControlClient();
                    service.lockScreenController.setPlaybackState(3);
                    LogHelper.logDebug("[UISERVICE]UIService", "-UIService.onTurnOn()");
                } else {
                    LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onTurnOn() on --> off");
                    // Cleared so that the turn-off completion that follows does not turn the radio
                    // on again. The UI is told why, and airplane mode takes precedence over the
                    // headset state.
                    service.channelSelectPending = false;

                    // Notify UI the status of airplane mode and headset
                    if (isAirplaneMode) {
                    	service.sendAirplaneModeStateToUi(isAirplaneMode);
                    } else {
                    	service.sendHeadsetStateToUi(service.headsetPlugged);
                    }
                    
                    service.switchFMRadioState(true);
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
        // The bundle carries only command code 1004; newRssi is logged above and is not put in the
        // bundle.
        parameter.putInt("command", 1004);
        service.sendMessageToUi(parameter);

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
        // The text is stored in rdsFormatter first, and the UI is then updated through the
        // service's asynchronous path, given only the frequency.
        service.rdsFormatter.updateRDS(newFreq, newRds);
        service.sendRDSToUiAsync(newFreq);
    }
    
    /**
     * Callback for completion of turnOff() operation.
     */
    @Override
    public void onTurnOff() {
        LogHelper.logDebug("[UISERVICE]UIService", "+UIService.onTurnOff() isTurnOn: " + service.powerOn);
        // A turn-off reply while powerOn is true but the queue is processing a command other than
        // 2 is handled as unexpected. When powerOn is already false, it falls through to the
        // logged no-op below.
        if (service.radioCommandQueue.getProcessingCommand() != 2 && service.powerOn) {
            LogHelper.logDebug("[UISERVICE]UIService", "-UIService.onTurnOff() Reply command is wrong. commandProcessing: " + service.radioCommandQueue.getProcessingCommand());
            // Unexpected turn off, turn the radio on again.
            service.powerOn = false;
            UiServiceSender uiServiceSender = new UiServiceSender(service.getApplicationContext(), UIService.class);
            uiServiceSender.sendCommand(service.currentFrequency, 1);
            LogHelper.logDebug("[UISERVICE]UIService", "+FMRadioUtil.turnOn()  Current Frequency =" + service.currentFrequency);
            FmRadioUtil.turnOn(uiServiceSender);
            LogHelper.logDebug("[UISERVICE]UIService", "-FMRadioUtil.turnOn()");
        } else {
            if (!service.powerOn) {
                LogHelper.logDebug("[UISERVICE]UIService", "-UIService.onTurnOff()");
            } else {
                // Power, turning, the three scan flags and RDS text are reset together before the
                // queue is released with onCallbackReceived(2).
                service.powerOn = false;
                service.settingsStore.setPower(false);
                service.turning = false;

            	service.prepareToScan = false;
            	service.scanning = false;
            	service.scanStopping = false;
                service.rdsFormatter.clearRDS();
                
                service.radioCommandQueue.onCallbackReceived(2);

                LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onTurnOff() HeadsetPlugged: " + service.headsetPlugged + ", isTurnOffByHeadsetUnplugged: " + service.channelSelectPending);
                // HeadsetModeCallback sets channelSelectPending on every plug change, while
                // airplane mode, focus loss and the on-to-off branches clear it. If it is still
                // set and isMatchTurnOnConditions holds, this completion turns the radio straight
                // back on, clearing the flag first so this happens once.
                if (service.channelSelectPending && service.isMatchTurnOnConditions()) {
                    LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onTurnOff() off --> on");

                    // Notify UI the status of the headset
                    service.sendHeadsetStateToUi(service.headsetPlugged);
                    
                    service.channelSelectPending = false;
                    service.switchFMRadioState(false);                    
                    LogHelper.logDebug("[UISERVICE]UIService", "-UIService.onTurnOff()");
                } else {
                	// Staying off: forceTurnOff and transientMute are cleared so a later turn-on
                	// starts without them. Then the foreground state, the lock screen and the
                	// service lifetime are wound down.
                	service.forceTurnOff = false;
                	service.onTurnOff();

                	service.transientMute = false;
                	service.startForegroundService(false);

                	// Update lockscreen state
                    service.lockScreenController.updateLockScreenUI(service.powerOn, service.currentFrequency);
                    // The lock screen playback state is 1 while the headset is plugged and 10001
                    // otherwise, the same value HeadsetModeCallback sets on unplug.
                    if (service.headsetPlugged) {
                        service.lockScreenController.setPlaybackState(1);
                    } else {
                        service.lockScreenController.setPlaybackState(10001);
                    }
                    
                    service.stopForeground(true);
                	service.prepareToStopService();                	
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
        // Stored before the command check, so even a tune reply that is only logged updates
        // hardwareCallbackFrequency.
        service.hardwareCallbackFrequency = newFreq;
        
        // The reply is accepted only while the queue reports command 5 or -1; for any other
        // command it is only logged.
        if (service.radioCommandQueue.getProcessingCommand() != -1 && service.radioCommandQueue.getProcessingCommand() != 5) {
            LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onFrequencyChanged() Reply command is wrong. commandProcessing: " + service.radioCommandQueue.getProcessingCommand());
        } else {
            LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onFrequencyChanged() WHAT_TUNE callback");
            
            service.tuningChannel = false;
            service.radioCommandQueue.onCallbackReceived(service.radioCommandQueue.getProcessingCommand());

            // previousNextFrequency holds a frequency to reach, or -1. For example, a target of
            // 1000 with newFreq 990 tunes again, while newFreq 1000 or a target of -1 goes on
            // below.
            if (-1 != service.previousNextFrequency && service.previousNextFrequency != newFreq) {
                LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onFrequencyChanged() tune again newFreq: " + newFreq + ", previousNextFrequency: " + service.previousNextFrequency);
                service.tune(service.previousNextFrequency);
            } else {
                // Cleared only once the target is reached, so the retry above repeats on each
                // reply that lands elsewhere.
                service.previousNextFrequency = -1;

                service.onFreqChanged(newFreq);
                // The bundle with command code 1005 is filled with track info by setTrackInfoToUi
                // before it is sent.
                Bundle parameter = new Bundle();
                parameter.putInt("command", 1005);
                service.setTrackInfoToUi(newFreq, parameter);
                service.sendMessageToUi(parameter);

                service.sendRDSToUiAsync(newFreq);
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
        service.hardwareCallbackFrequency = newFreq;
                
        // As with tune, the frequency is stored first. The reply is accepted only while command 3
        // or 4 is processing.
        if (service.radioCommandQueue.getProcessingCommand() != 3 && service.radioCommandQueue.getProcessingCommand() != 4) {
            LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onFrequencyChanged() Reply command is wrong. commandProcessing: " + service.radioCommandQueue.getProcessingCommand());
        } else {
            LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onFrequencyChanged() WHAT_SEEK_UP/WHAT_SEEK_DOWN callback");
            service.seeking = false;
            service.radioCommandQueue.onCallbackReceived(service.radioCommandQueue.getProcessingCommand());
            // The lock screen gets newFreq directly, before service.onSeek runs.
            service.lockScreenController.updateLockScreenUI(service.powerOn, newFreq);

            service.onSeek(newFreq);
            
            Bundle parameter = new Bundle();
            parameter.putInt("command", 1002);
            service.sendMessageToUi(parameter);
        }
    }
    
    /**
     * Callback when reset start.
     */
    @Override
    public void onResetStart() {
        LogHelper.logDebug("[UISERVICE]UIService", "+UIService.onResetStart()");
        // While rivaLocked is set, the airplane and headset callbacks skip their handling, and
        // setLocked passes the lock to the queue.
        service.rivaLocked = true;
        service.radioCommandQueue.setLocked(service.rivaLocked);
        service.sendRivaLockStateToUi();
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
        service.sendRivaLockStateToUi();

        // Only a radio that was on is restored. With a headset and no airplane mode it is retuned
        // to the stored frequency and its audio path is switched after 100 ms; otherwise it is
        // switched off.
        if (service.powerOn) {
            boolean isAirplaneMode = FmRadioUtil.isOnAirplane(service);
            LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onResetFinish() AirplaneMode: " + isAirplaneMode);
            LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onResetFinish() HeadsetPlugged: " + service.headsetPlugged);
            if (service.headsetPlugged && !isAirplaneMode) {
                service.tune(service.frequencyStore.getFreq());
                service.sendToRadioService(FMRadioServiceIntentBuilder.getCommand9Intent());
                service.sendToRadioService(FMRadioServiceIntentBuilder.getCommand8Intent());
                service.messageHandler.sendEmptyMessageDelayed(AudioHandler.SWITCH_AUDIO_PATH, 100);
            } else {
                // on -> off
                LogHelper.logDebug("[UISERVICE]UIService", "  UIService.onResetFinish() on --> off");
                // As in onTurnOn, the flag is cleared so that the turn-off completion that follows
                // stays off.
                service.channelSelectPending = false;

                // Notify UI the status of airplane mode and headset
                if (isAirplaneMode) {
                	service.sendAirplaneModeStateToUi(isAirplaneMode);
                } else {
                	service.sendHeadsetStateToUi(service.headsetPlugged);
                }
                
                service.switchFMRadioState(true);
            }
        }

        LogHelper.logDebug("[UISERVICE]UIService", "-UIService.onResetFinish()");
    }
}
