/*
 * Feeds radio service events into FMRadioMain's state and widgets. It reads and writes the
 * activity's isTurnOn, isSeekLocked, isHeadsetPlugged and hasAutoScanned flags, shows or hides the
 * power on (1), power off (2) and airplane (3) dialogs, and compares tuned values with the static
 * FMRadioMain.currentFreq. The hasAutoScanned flag is set by the tune click listeners when they
 * send command 5. onTuned clears it when the tuner reaches currentFreq and resends command 5 while
 * it stays set. onTimeout and onUnlockStateMachineFlag also clear it for command 5.
 */
package com.htc.fm.ap.activity;

import com.htc.fm.R;
import com.htc.fm.uiutil.FmRadioUtil;
import com.htc.fm.uiutil.LogHelper;

class MainUiServiceReceiver extends com.htc.fm.uiutil.UiServiceReceiver {
    final FMRadioMain radioMain;

    MainUiServiceReceiver(FMRadioMain _instance) {
        radioMain = _instance;
    }

    @Override
    public void onSeek(int frequencyPara) {
        LogHelper.logDebug("[AP]FMRadioMain", "+mUIServiceReceiver.onSeek() freq: " + frequencyPara);
        // Both bounds are inclusive. A frequency outside startFrequency to stopFrequency leaves
        // the display unchanged.
        if (FmRadioUtil.startFrequency <= frequencyPara && frequencyPara <= FmRadioUtil.stopFrequency) {
            radioMain.updateFreq(frequencyPara, false);
        }
        LogHelper.logDebug("[AP]FMRadioMain", "-mUIServiceReceiver.onSeek()");
    }

    @Override
    public void onRdsChanged(String rdsPara) {
        LogHelper.logDebug("[AP]FMRadioMain", "+mUIServiceReceiver.onRDSChanged() rds: " + rdsPara);
        radioMain.updateTitle(rdsPara);
        LogHelper.logDebug("[AP]FMRadioMain", "-mUIServiceReceiver.onRDSChanged()");
    }

    @Override
    public void onAirplaneChanged(boolean isAirplaneModePara) {
        LogHelper.logDebug("[AP]FMRadioMain", "+mUIServiceReceiver.onAirplaneModeChanged() airplaneMode: " + isAirplaneModePara + ", " + radioMain.isOnAirplane());
        // Only entering airplane mode is handled, and only while the activity is visible. Leaving
        // airplane mode does nothing here.
        if (isAirplaneModePara) {
            if (radioMain.isVisible) {
                radioMain.showAirplaneModeDialog();
            }
        }
        LogHelper.logDebug("[AP]FMRadioMain", "-mUIServiceReceiver.onAirplaneModeChanged()");
    }

    @Override
    public void onSwitchedPower(boolean isOnPara, int allChannelSizePara) {
        LogHelper.logDebug("[AP]FMRadioMain", "+mUIServiceReceiver.onSwitchedPower() power: " + isOnPara + ", allChannelSize: " + allChannelSizePara);
        radioMain.isTurnOn = isOnPara;
        radioMain.enableControls(radioMain.isTurnOn);
        // Both power dialogs are hidden whichever way the power went. The airplane dialog is
        // hidden only after power-on.
        radioMain.hideDialog(radioMain.powerOnDialog, 1);
        radioMain.hideDialog(radioMain.powerOffDialog, 2);
        if (radioMain.isTurnOn) {
            radioMain.hideDialog(radioMain.airplaneModeDialog, 3);
        }
        // The channel count from the event goes to autoSwitchToListActivity after the dialogs have
        // been dealt with.
        radioMain.autoSwitchToListActivity(allChannelSizePara);
        LogHelper.logDebug("[AP]FMRadioMain", "-mUIServiceReceiver.onSwitchedPower()");
    }

    @Override
    public void onPowerState(boolean isOnPara, int allChannelSizePara, int hashCodePara) {
        LogHelper.logDebug("[AP]FMRadioMain", "+mUIServiceReceiver.onPowerState() power: " + isOnPara + ", allChannelSize: "
                + allChannelSizePara + ", hashcode: " + hashCodePara);
        // Only an event carrying this activity's own hashCode changes anything. Events meant for
        // another instance are logged and ignored.
        if (radioMain.hashCode() == hashCodePara) {
            radioMain.isTurnOn = isOnPara;
            radioMain.enableControls(radioMain.isTurnOn);
            radioMain.toggleSpeakerButtonColor(radioMain.fmReceiver.isSpeakerOn());
            radioMain.isSeekLocked = isRivaLocked();
            // The UI is only locked here, never unlocked; onRivaLockChanged is the path that can pass
            // false to lockUi.
            if (radioMain.isSeekLocked) {
                LogHelper.logDebug("[AP]FMRadioMain", "  mUIServiceReceiver.onPowerState() isRivaLocked: true");
                radioMain.lockUi(radioMain.isSeekLocked);
            }
            LogHelper.logDebug("[AP]FMRadioMain", "-mUIServiceReceiver.onPowerState()");
        } else {
            LogHelper.logDebug("[AP]FMRadioMain", "-mUIServiceReceiver.onPowerState() return");
        }
    }

    @Override
    public void onTuned(int frequencyPara) {
        LogHelper.logDebug("[AP]FMRadioMain", "+mUIServiceReceiver.onFrequencyChanged() freq: " + frequencyPara);
        // Track info is refreshed on every tune event, before the hasAutoScanned check.
        radioMain.showTrackInfo(getCurrentTrack(), getTotalTrack());
        // Reaching currentFreq ends the pending scan. For example, with currentFreq 1000 and
        // hasAutoScanned true, a tune to 1000 clears the flag and then updates the display. A tune
        // to 990 instead resends command 5 with 1000.
        if (frequencyPara == FMRadioMain.currentFreq) {
            radioMain.hasAutoScanned = false;
        }
        if (!radioMain.hasAutoScanned) {
            // The display is not moved while the user is dragging it (isTrackingTouch) or when the
            // frequency is out of range.
            if (FmRadioUtil.startFrequency <= frequencyPara && frequencyPara <= FmRadioUtil.stopFrequency && !radioMain.isTrackingTouch) {
                radioMain.updateFreq(frequencyPara, false);
            }
        } else {
            radioMain.uiServiceHelper.sendCommand(FMRadioMain.currentFreq, 5);
        }
        LogHelper.logDebug("[AP]FMRadioMain", "-mUIServiceReceiver.onFrequencyChanged()");
    }

    @Override
    public void onHeadsetChanged(boolean isPluggedPara) {
        LogHelper.logDebug("[AP]FMRadioMain", "+mUIServiceReceiver.onHeadsetPlugged() isPlugged: " + isPluggedPara);
        radioMain.isHeadsetPlugged = isPluggedPara;
        // On unplug the power-on dialog is hidden, and the power-off dialog is shown only if the
        // radio is on. On plug-in the power-on dialog is shown only when airplane mode is off and
        // the radio is off.
        if (!radioMain.isHeadsetPlugged) {
            radioMain.hideDialog(radioMain.powerOnDialog, 1);
            if (radioMain.isTurnOn) {
                radioMain.showPowerOffDialog();
            }
        } else if (!radioMain.isOnAirplane() && !radioMain.isTurnOn) {
            radioMain.showPowerOnDialog();
        }
        LogHelper.logDebug("[AP]FMRadioMain", "-mUIServiceReceiver.onHeadsetPlugged()");
    }

    @Override
    public void onUpdateTrackInfo() {
        LogHelper.logDebug("[AP]FMRadioMain", "+mUIServiceReceiver.onUpdateTrackInfo()");
        radioMain.showTrackInfo(getCurrentTrack(), getTotalTrack());
        LogHelper.logDebug("[AP]FMRadioMain", "-mUIServiceReceiver.onUpdateTrackInfo()");
    }

    @Override
    public void onPreviousNextFreq(int frequencyPara) {
        LogHelper.logDebug("[AP]FMRadioMain", "+mUIServiceReceiver.onPreviousNextFreqResponse() freq: " + frequencyPara);
        // updateFreq runs only when the frequency differs from currentFreq, and it passes true
        // here, while other events pass false. Track info is refreshed in both cases.
        if (frequencyPara != FMRadioMain.currentFreq) {
            radioMain.updateFreq(frequencyPara, true);
        }
        radioMain.showTrackInfo(getCurrentTrack(), getTotalTrack());
        LogHelper.logDebug("[AP]FMRadioMain", "-mUIServiceReceiver.onPreviousNextFreqResponse()");
    }

    @Override
    public void onRivaLockChanged(boolean isLockPara) {
        LogHelper.logDebug("[AP]FMRadioMain", "+mUIServiceReceiver.onRivaEvent() isRivaLocked: " + isLockPara);
        radioMain.isSeekLocked = isLockPara;
        // This is the path that can unlock as well as lock, because the flag passes straight
        // through to lockUi.
        radioMain.lockUi(isLockPara);
        LogHelper.logDebug("[AP]FMRadioMain", "-mUIServiceReceiver.onRivaEvent()");
    }

    @Override
    public void onNoAvailableStation() {
        LogHelper.logDebug("[AP]FMRadioMain", "+mUIServiceReceiver.onNoAvailableStation()");
        FmRadioUtil.showToast(radioMain, radioMain.getString(R.string.fm_no_local_or_favorite_stations_available));
        LogHelper.logDebug("[AP]FMRadioMain", "-mUIServiceReceiver.onNoAvailableStation()");
    }

    @Override
    public void onTimeout(int commandProcessingPara) {
        LogHelper.logDebug("[AP]FMRadioMain", "+mUIServiceReceiver.onTimeoutEvent() commandProcessing: " + commandProcessingPara);
        // The display is resynced to the tuner's frequency before the per-command handling, for
        // every command code, including codes the switch does not name.
        radioMain.updateFreq(getFrequency(), false);
        switch (commandProcessingPara) {
        case 1:
            radioMain.hideDialog(radioMain.powerOnDialog, 1);
            break;
        case 2:
            radioMain.hideDialog(radioMain.powerOffDialog, 2);
            // A power-off that timed out leaves the radio treated as on. This undoes the isTurnOn
            // = false that PlayPauseClickListener sets when it sends command 2.
            radioMain.isTurnOn = true;
            radioMain.enableControls(true);
            break;
        case 5:
            radioMain.hasAutoScanned = false;
            break;
        }
        LogHelper.logDebug("[AP]FMRadioMain", "-mUIServiceReceiver.onTimeoutEvent()");
    }

    @Override
    public void onSwitchingPower(boolean isOnPara) {
        LogHelper.logDebug("[AP]FMRadioMain", "+mUIServiceReceiver.onSwitchingPower() power: " + isOnPara);
        if (isOnPara) {
            // Each branch acts only when its own dialog is not already showing. It hides the
            // opposite dialog before showing its own.
            if (radioMain.powerOnDialog == null || !radioMain.powerOnDialog.isShowing()) {
                radioMain.hideDialog(radioMain.powerOffDialog, 2);
                radioMain.showPowerOnDialog();
            }
        } else {
            if (radioMain.powerOffDialog == null || !radioMain.powerOffDialog.isShowing()) {
                radioMain.hideDialog(radioMain.powerOnDialog, 1);
                radioMain.showPowerOffDialog();
            }
        }
        LogHelper.logDebug("[AP]FMRadioMain", "-mUIServiceReceiver.onSwitchingPower()");
    }

    @Override
    public void onRssiChanged(int discreteRssiPara) {
        LogHelper.logDebug("[AP]FMRadioMain", "+mUIServiceReceiver.onRssiChanged() rssi: " + discreteRssiPara);
        radioMain.updateRssi(discreteRssiPara);
        LogHelper.logDebug("[AP]FMRadioMain", "-mUIServiceReceiver.onRssiChanged()");
    }

    @Override
    public void onTransientMute(boolean isTransientMutePara) {
        LogHelper.logDebug("[AP]FMRadioMain", "+mUIServiceReceiver.onTransientMute() isTransientMute: " + isTransientMutePara);
        // The speaker button is enabled only when the seek lock and transient mute are both off.
        radioMain.speakerButton.setEnabled(!radioMain.isSeekLocked && !isTransientMutePara);
        LogHelper.logDebug("[AP]FMRadioMain", "-mUIServiceReceiver.onTransientMute()");
    }

    @Override
    public void onUnlockStateMachineFlag(int commandPara) {
        LogHelper.logDebug("[AP]FMRadioMain", "+mUIServiceReceiver.onUnlockStateMachineFlag() command: " + commandPara);
        // Only command 5 is handled, by clearing hasAutoScanned. Other codes are logged and
        // ignored.
        switch (commandPara) {
        case 5:
            radioMain.hasAutoScanned = false;
            break;
        }
        LogHelper.logDebug("[AP]FMRadioMain", "-mUIServiceReceiver.onUnlockStateMachineFlag()");
    }
}
