/*
 * Runs the UI service's commands on the given Looper. Each message code selects one action on the
 * shared UIService, and the handler reads and writes that service's fields (powerOn,
 * currentFrequency, previousNextFrequency, scanStopping and others) directly. The power,
 * previous/next channel and notification cases act fully or partly only when powerOn is true. The
 * foreground cases cancel any pending 2001 message on the service's uiHandler and re-register
 * media buttons, while the background and power cases call prepareToStopService. Message 2001 is
 * the stop check: the service stops itself only when the radio is off, the app is not in the
 * foreground, lock screen mode is not active and no radio command is awaiting its callback.
 */
package com.htc.fm.uiservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.htc.fm.storage.database.PresetController;
import com.htc.fm.uiservice.receiver.MediaButtonsReceiver;
import com.htc.fm.uiutil.FmRadioUtil;
import com.htc.fm.uiutil.LogHelper;

class UIServiceHandler extends Handler
{
    /**
     * Service whose fields and methods every case uses. A Handler runs messages one at a time on
     * its Looper, so the cases here never run at the same time as one another.
     */
    final UIService uiService;

    public UIServiceHandler(UIService service, Looper looper)
    {
        super(looper);
        this.uiService = service;
    }

    @Override
    public void handleMessage(Message msg)
    {
        LogHelper.logInfo("[UISERVICE]UIService", "mHandler handlerMessage() WHAT: " + msg.what);
        switch (msg.what)
        {
            case 103: // WHAT_POWER_STATE
            {
                LogHelper.logInfo("[UISERVICE]UIService", "  +handleMessage() FMRadioIntent.WHAT_POWER_STATE isTurnOn: " + uiService.powerOn);
                // The stored setting, not the in-memory flag, decides the new state. onTurnOn
                // runs only on an off-to-on change, so a repeated power message while already on
                // does not call it again.
                boolean isTurnOn = uiService.settingsStore.isPowerOn();
                if (isTurnOn && !uiService.powerOn)
                {
                    uiService.onTurnOn();
                }
                uiService.powerOn = isTurnOn;

                // msg.obj is cast to Bundle, so a sender must put a Bundle or null there. If there
                // is no bundle or no hash_code key, hashcode stays -1 and that -1 is sent to the
                // UI.
                Bundle bundle = (Bundle) msg.obj;
                int hashcode = -1;
                if (bundle != null)
                    hashcode = bundle.getInt("hash_code", -1);
                LogHelper.logInfo("[UISERVICE]UIService", "    handleMessage() FMRadioIntent.WHAT_POWER_STATE hashcode: " + hashcode);
                // Sends the updated powerOn, which equals the stored setting read above at this
                // point.
                uiService.sendPowerStateToUi(uiService.powerOn, hashcode);

                uiService.prepareToStopService();
                LogHelper.logInfo("[UISERVICE]UIService", "  -handleMessage() FMRadioIntent.WHAT_POWER_STATE isTurnOn: " + uiService.powerOn);
                break;
            }
            case 104: // WHAT_SPEAKER
                LogHelper.logInfo("[UISERVICE]UIService", "  handleMessage() FMRadioIntent.WHAT_SPEAKER");
                uiService.switchSpeaker();
                break;
            case 105: // WHAT_SWITCH_TURN
                LogHelper.logInfo("[UISERVICE]UIService", "  handleMessage() FMRadioIntent.WHAT_SWITCH_TURN");
                // Clears the pending channel selection before the switch. The current powerOn flag
                // is passed as is.
                uiService.channelSelectPending = false;
                uiService.switchFMRadioState(uiService.powerOn);
                break;
            case 106: // WHAT_SCAN
                LogHelper.logInfo("[UISERVICE]UIService", "  handleMessage() FMRadioIntent.WHAT_SCAN");
                uiService.scan();
                break;
            case 107: // WHAT_CANCEL_SCAN
                LogHelper.logInfo("[UISERVICE]UIService", "  handleMessage() FMRadioIntent.WHAT_CANCEL_SCAN");
                // scanStopping is set before cancelFMMute is called. This case does not call scan
                // or any stop method itself.
                uiService.scanStopping = true;
                uiService.cancelFMMute();
                break;
            case 108: // WHAT_WIDGET_FOREGROUND
                LogHelper.logInfo("[UISERVICE]UIService", "  handleMessage() FMRadioIntent.WHAT_WIDGET_FOREGROUND");
                // Cancels a pending 2001 message on uiHandler, so an earlier stop check does not
                // run while the widget is shown. The media button receiver and RDS are refreshed
                // only if the radio is on.
                uiService.uiHandler.removeMessages(2001);
                if (uiService.powerOn)
                {
                    LogHelper.logDebug("[UISERVICE]UIService", "  handleMessage() register Media Button receiver");
                    MediaButtonsReceiver.registerMediaButtonReceiver(uiService, uiService.audioManager);
                    uiService.sendRDSToUiAsync(uiService.currentFrequency);
                }
                break;
            case 109: // WHAT_WIDGET_BACKGROUND
                LogHelper.logInfo("[UISERVICE]UIService", "  handleMessage() FMRadioIntent.WHAT_WIDGET_BACKGROUND");
                uiService.prepareToStopService();
                break;
            case 110: // WHAT_APP_FOREGROUND
                LogHelper.logInfo("[UISERVICE]UIService", "  handleMessage() FMRadioIntent.WHAT_APP_FOREGROUND");
                // Unlike the widget case, this one re-registers media buttons and pushes RDS, the
                // last frequency and track info even when the radio is off.
                uiService.uiHandler.removeMessages(2001);
                LogHelper.logDebug("[UISERVICE]UIService", "  handleMessage() register Media Button receiver");
                MediaButtonsReceiver.registerMediaButtonReceiver(uiService, uiService.audioManager);
                uiService.sendRDSToUiAsync(uiService.currentFrequency);
                uiService.sendLastFreqToUi();
                uiService.sendTrackInfoToUi();
                break;
            case 111: // WHAT_APP_BACKGROUND
                LogHelper.logInfo("[UISERVICE]UIService", "  handleMessage() FMRadioIntent.WHAT_APP_BACKGROUND");
                uiService.prepareToStopService();
                break;
            case 113: // WHAT_NEXT_CHANNEL
            // Both codes share this block. msg.what == 113 selects the next direction and 112 the
            // previous one.
            case 112: // WHAT_PREVIOUS_CHANNEL
            {
                LogHelper.logDebug("[UISERVICE]UIService", "  handleMessage() " + 
                        (msg.what == 113
                        ? "FMRadioIntent.WHAT_NEXT_CHANNEL"
                        : "FMRadioIntent.WHAT_PREVIOUS_CHANNEL") + 
                        " isTurnOn: " + uiService.powerOn);
                if (uiService.powerOn)
                {
                    uiService.checkAndCorrectPlayType();
                    // -1 marks previousNextFrequency as unset, so the lookup starts from the
                    // current frequency. For example, with currentFrequency 9870 and
                    // previousNextFrequency -1, the lookup starts from 9870. Any other value is
                    // used as is instead of currentFrequency.
                    if (-1 == uiService.previousNextFrequency)
                    {
                        uiService.previousNextFrequency = uiService.currentFrequency;
                    }
                    int nextFreq = PresetController.getPreviousOrNextPosition(uiService, uiService.previousNextFrequency, uiService.favoriteStore.isFavorite(),
                            msg.what == 113);
                    LogHelper.logDebug("[UISERVICE]UIService", "    " + 
                            (msg.what == 113
                            ? "FMRadioIntent.WHAT_NEXT_CHANNEL"
                            : "FMRadioIntent.WHAT_PREVIOUS_CHANNEL") + 
                            " currentFreq: " + uiService.currentFrequency + ", previousNextFrequency: " + uiService.previousNextFrequency + ", nextFreq: " + nextFreq + ", isFavorite: " + uiService.favoriteStore.isFavorite());
                    uiService.tunePreviousNextFrequency(nextFreq);
                }

                break;
            }
            case 114: // WHAT_UPDATE_NOTIFICATION
                LogHelper.logDebug("[UISERVICE]UIService", "  handleMessage() FMRadioIntent.WHAT_UPDATE_NOTIFICATION isTurnOn: " + uiService.powerOn + ", currentFreq: " + uiService.currentFrequency);
                // RDS is pushed whether or not the radio is on; only the notification update
                // depends on powerOn.
                uiService.sendRDSToUiAsync(uiService.currentFrequency);
                if (uiService.powerOn)
                {
                    uiService.updateNotificationAsync(uiService.currentFrequency);
                }
                break;
            case 2001: // HANDLE_STOP_SERVICE
            {
                LogHelper.logDebug("[UISERVICE]UIService", "  handleMessage() HANDLE_STOP_SERVICE");

                boolean isAppInForeground = FmRadioUtil.isForeground(uiService);
                boolean isLockScreenMode = FmRadioUtil.isLockScreenMode(uiService);
                // Any value other than -1 from getProcessingCommand() counts as waiting for a
                // driver callback, and that blocks the stop.
                boolean isWaitingFMServiceCallback = (uiService.radioCommandQueue.getProcessingCommand()) != -1;
                LogHelper.logDebug("[UISERVICE]UIService", "  handleMessage() HANDLE_STOP_SERVICE isTurnOn: " + uiService.powerOn);
                LogHelper.logDebug("[UISERVICE]UIService", "  handleMessage() HANDLE_STOP_SERVICE isForeground: " + isAppInForeground);
                LogHelper.logDebug("[UISERVICE]UIService", "  handleMessage() HANDLE_STOP_SERVICE isLockScreenMode: " + isLockScreenMode);
                LogHelper.logDebug("[UISERVICE]UIService", "  handleMessage() HANDLE_STOP_SERVICE isWaitingFMServiceCallback: " + isWaitingFMServiceCallback);
                // All four conditions must be clear for the service to stop. If any one holds, the
                // message is dropped, and nothing in this case schedules another check.
                if (!uiService.powerOn && !isAppInForeground && !isLockScreenMode && !isWaitingFMServiceCallback)
                {
                    LogHelper.logDebug("[UISERVICE]UIService", "  handleMessage() HANDLE_STOP_SERVICE stopSelf successful");
                    uiService.stopSelf();
                }
                break;
            }
            default:
                break;
        }
    }
}
