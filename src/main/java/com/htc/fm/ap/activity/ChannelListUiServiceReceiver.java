/*
 * Keeps the channel list screen in step with the radio service. Each callback writes the
 * activity's flags, such as isPowerOn, isScanning, isHeadsetPlugged, isScanCancelled,
 * isScanFinished, isRivaLocked and currentFreq, then redraws the mini player, list highlight,
 * controls or dialogs from them. The flags live on the activity, so order matters: a flag is set
 * before the helpers that read it are called. Frequency and RDS text come from the inherited
 * getFrequency and getRdsText, except in onTimeout. Power replies finish the activity when
 * isPendingPowerOn is set, and airplane mode closes its task.
 */
package com.htc.fm.ap.activity;

import com.htc.fm.uiutil.FmRadioUtil;
import com.htc.fm.uiutil.LogHelper;
import com.htc.fm.uiutil.UiServiceReceiver;

/**
 * Relays radio-service callbacks into the state flags and widgets of the FMRadioChannelList it was
 * built with. It holds no state of its own.
 */
class ChannelListUiServiceReceiver extends UiServiceReceiver {
    /**
     * Package-private and final. Every callback reads and writes this one activity's fields.
     */
    final FMRadioChannelList channelList;

    ChannelListUiServiceReceiver(FMRadioChannelList pChannelList) {
        channelList = pChannelList;
    }

    @Override
    public void onRdsChanged(String pText) {
        LogHelper.logDebug("[AP]FMRadioChannelList", "+mUIServiceReceiver.onRDSChanged()"
                + " rds: " + pText
                + ", isScan: " + channelList.isScanning + ", freq: " + channelList.currentFreq
                );
        // RDS text that arrives during a scan is dropped, not queued, so the mini player keeps
        // what it showed before the scan.
        if (channelList.isScanning) {
            // do nothing while scanning
        } else {
            // The frequency shown is the last value stored in currentFreq, not one sent with the
            // text.
            channelList.setMiniPlayerChannelInfo(channelList.currentFreq, pText);
        }
        LogHelper.logDebug("[AP]FMRadioChannelList", "-mUIServiceReceiver.onRDSChanged()");
    }

    @Override
    public void onPreviousNextFreq(int pFreq) {
        LogHelper.logDebug("[AP]FMRadioChannelList", "+mUIServiceReceiver.onPreviousNextFreqResponse()"
                + " freq: " + pFreq
                );
        
        // Previous/next, tune and seek replies all take the same path, so any change to how a new
        // frequency is shown belongs in onFreqChanged.
        channelList.onFreqChanged(pFreq);
        
        LogHelper.logDebug("[AP]FMRadioChannelList", "-mUIServiceReceiver.onPreviousNextFreqResponse()");
    }

    @Override
    public void onTuned(int pFreq) {
        LogHelper.logDebug("[AP]FMRadioChannelList", "+mUIServiceReceiver.onFrequencyChanged()"
                + " freq: " + pFreq
                );
        
        channelList.onFreqChanged(pFreq);
        
        LogHelper.logDebug("[AP]FMRadioChannelList", "-mUIServiceReceiver.onFrequencyChanged()");
    }

    @Override
    public void onSeek(int pFreq) {
        LogHelper.logDebug("[AP]FMRadioChannelList", "+mUIServiceReceiver.onSeek()"
                + " freq: " + pFreq
                );
        
        channelList.onFreqChanged(pFreq);
        
        LogHelper.logDebug("[AP]FMRadioChannelList", "-mUIServiceReceiver.onSeek()");
    }

    @Override
    public void onHeadsetChanged(boolean pIsHeadsetPlugged) {
        LogHelper.logDebug("[AP]FMRadioChannelList", "+mUIServiceReceiver.onHeadsetPlugged()"
                + " isPlugged: " + pIsHeadsetPlugged
                );
        
        // The flag is stored before branching so the dialog and power helpers below already see
        // the new headset state.
        channelList.isHeadsetPlugged = pIsHeadsetPlugged;
        
        // Unplugging only closes dialogs and, if the radio is on, shows the power-off dialog.
        // Plugging in with the radio already on changes nothing beyond the flag.
        if (!channelList.isHeadsetPlugged) {
            // unplug headset
            
            // hide the scan and power-on dialogs
            channelList.hideDialog(channelList.scanningDialog, 5);
            channelList.hideDialog(channelList.powerOnDialog, 1);
            
            // turn off if it is turned on
            if (channelList.isPowerOn) {
                // Only an unplug during a running scan marks it cancelled. An unplug while idle
                // leaves isScanCancelled as it was.
                if (channelList.isScanning) {
                    // Marking the scan cancelled before powering off stops a later onScanChanged
                    // from setting isScanFinished for this interrupted scan.
                    channelList.isScanCancelled = true;
                }
                // isPowerOn is not changed here.
                channelList.showPowerOffDialog();
            }
        } else {
            // plug headset
            if (!channelList.isPowerOn) {
                // turn on
                channelList.showPowerOnDialog();
            }
        }
        
        LogHelper.logDebug("[AP]FMRadioChannelList", "-mUIServiceReceiver.onHeadsetPlugged()");
    }

    @Override
    public void onPowerState(boolean pIsTurnOn, int pAllChannelSize, int pHashCode) {
        LogHelper.logDebug("[AP]FMRadioChannelList", "+mUIServiceReceiver.onPowerState()"
                + " power: " + pIsTurnOn
                + ", allChannelSize: " + pAllChannelSize
                + ", hashcode: " + pHashCode
                );
        
        // A reply whose hash code does not match this activity instance is ignored, so power state
        // requested by another instance is not applied here.
        if (channelList.hashCode() != pHashCode) {
            LogHelper.logDebug("[AP]FMRadioChannelList", "-mUIServiceReceiver.onPowerState() return");
            // Returning early also skips every field write, so isPowerOn and currentFreq keep
            // their old values.
            return;
        }
        
        // pAllChannelSize is only logged in this callback. An empty channel list starts an
        // autoscan only through onSwitchedPower.
        channelList.isPowerOn = pIsTurnOn;
        // currentFreq is reloaded before the mini player and list highlight below read it.
        channelList.currentFreq = getFrequency();
        if (!channelList.isPowerOn) {
            // A radio that is off cannot be scanning, so the flag is cleared and no scan state
            // outlives the power-off.
            channelList.isScanning = false;
        }
        
        // set mini player UI
        channelList.setMiniPlayerChannelInfo(channelList.currentFreq, getRdsText());
        channelList.setMiniPlayerPowerButton(channelList.isPowerOn);
        
        // set listbox highlight
        if (channelList.listAdapter != null) {
            // The adapter can still be null when the service answers, and then the highlight is
            // skipped.
            channelList.listAdapter.setCurrentFrequency(channelList.currentFreq);
        }
        
        // Controls follow power: enabled when on, disabled when off.
        channelList.enableControls(channelList.isPowerOn);
        
        // A pending power-on request ends the activity only after the new power state has been
        // applied to the UI.
        if (channelList.isPendingPowerOn) {
            channelList.finishActivity();
        }
        
        LogHelper.logDebug("[AP]FMRadioChannelList", "-mUIServiceReceiver.onPowerState()");
    }

    @Override
    public void onSwitchedPower(boolean pIsTurnOn, int pAllChannelSize) {
        LogHelper.logDebug("[AP]FMRadioChannelList", "+mUIServiceReceiver.onSwitchedPower()"
                + " power: " + pIsTurnOn
                + ", allChannelSize: " + pAllChannelSize
                );
        
        // Applied without the instance check that onPowerState makes.
        channelList.isPowerOn = pIsTurnOn;
        channelList.currentFreq = getFrequency();
        if (!channelList.isPowerOn) {
            channelList.isScanning = false;
        }
        
        // set mini player UI
        channelList.setMiniPlayerChannelInfo(channelList.currentFreq, getRdsText());
        channelList.setMiniPlayerPowerButton(channelList.isPowerOn);
        
        // set listbox highlight
        if (channelList.listAdapter != null) {
            channelList.listAdapter.setCurrentFrequency(channelList.currentFreq);
        }
        
        channelList.enableControls(channelList.isPowerOn);
        // Unlike onPowerState, a completed power switch also closes every power and scan dialog
        // that may still be open.
        channelList.hideDialog(channelList.scanningDialog, 5);
        channelList.hideDialog(channelList.powerOnDialog, 1);
        channelList.hideDialog(channelList.powerOffDialog, 2);
        
        // Powering on with an empty channel list starts a scan. A power-off with zero channels
        // does not.
        if (channelList.isPowerOn && pAllChannelSize==0) {
            LogHelper.logDebug("[AP]FMRadioChannelList", "  mUIServiceReceiver.onSwitchedPower()"
                    + " autoscan counts: " + pAllChannelSize
                    );
            channelList.autoScanForNoChannels();
        }
        
        // The activity is finished last, after any needed scan has been started.
        if (channelList.isPendingPowerOn) {
            channelList.finishActivity();
        }
        
        LogHelper.logDebug("[AP]FMRadioChannelList", "-mUIServiceReceiver.onSwitchedPower()");
    }

    @Override
    public void onAirplaneChanged(boolean pIsAirplaneOn) {
        LogHelper.logDebug("[AP]FMRadioChannelList", "mUIServiceReceiver.onAirplaneModeChanged() pIsAirplaneOn: " + pIsAirplaneOn);
        
        // The passed flag is only logged. The activity task is closed whenever FmRadioUtil reports
        // airplane mode on.
        if (FmRadioUtil.isOnAirplane(channelList)) {
            // finishAffinity closes this activity and the activities below it in the task that
            // share its affinity.
            channelList.finishAffinity();
        }
    }
    
    @Override
    public void onUpdateStarted() {
        LogHelper.logDebug("[AP]FMRadioChannelList", "+mUIServiceReceiver.onHideScanDialog()");
        // Unlike onScanChanged, this clears isScanning without touching isScanFinished, so an
        // update start never counts as a finished scan.
        channelList.isScanning = false;
        
        // Only the scan dialog is hidden; the power dialogs stay as they are.
        channelList.hideDialog(channelList.scanningDialog, 5);
        
        LogHelper.logDebug("[AP]FMRadioChannelList", "-mUIServiceReceiver.onHideScanDialog()");
    }

    @Override
    public void onScanChanged() {
        LogHelper.logDebug("[AP]FMRadioChannelList", "+mUIServiceReceiver.onScanFinish()"
                + " isHeadsetPlugged: " + channelList.isHeadsetPlugged
                );
        
        // The dialog is closed and isScanning is cleared on every scan reply, whatever the headset
        // or cancel state.
        channelList.hideDialog(channelList.scanningDialog, 5);
        channelList.isScanning = false;
        
        // A scan counts as finished only if the headset is still plugged and neither the user nor
        // an unplug cancelled it.
        if (channelList.isHeadsetPlugged && !channelList.isScanCancelled) {
            // isScanCancelled is read but not cleared here. Example: during a scan the headset is
            // unplugged, so onHeadsetChanged sets isScanCancelled to true. The later scan reply
            // then hides the dialog and leaves isScanFinished unchanged.
            channelList.isScanFinished = true;
        }
        
        LogHelper.logDebug("[AP]FMRadioChannelList", "-mUIServiceReceiver.onScanFinish()");
    }

    @Override
    public void onTimeout(int pCommandProcessing) {
        LogHelper.logDebug("[AP]FMRadioChannelList", "+mUIServiceReceiver.onTimeoutEvent()"
                + " commandProcessing: " + pCommandProcessing
                );
        
        // Unlike the power callbacks, this takes the RDS text from the activity's fmStateReceiver
        // instead of the inherited getRdsText.
        channelList.currentFreq = getFrequency();
        channelList.setMiniPlayerChannelInfo(channelList.currentFreq, channelList.fmStateReceiver.getRdsText());
        
        if (channelList.listAdapter != null) {
            channelList.listAdapter.setCurrentFrequency(channelList.currentFreq);
        }
        
        switch (pCommandProcessing) {
            case 1: { // power on
                // A timed-out power-on only closes its dialog; isPowerOn and the controls keep
                // their previous values.
                channelList.hideDialog(channelList.powerOnDialog, 1);
            } break;
            case 2: { // power off
                channelList.hideDialog(channelList.powerOffDialog, 2);
                
                // After a timed-out power-off the radio is treated as still on, so the power
                // controls are enabled again.
                channelList.isPowerOn = true;
                channelList.enableControls(true);
            } break;
            // Any other timed-out command only refreshes the frequency and highlight above.
            default:
                break;
        }
        
        LogHelper.logDebug("[AP]FMRadioChannelList", "-mUIServiceReceiver.onTimeoutEvent()");
    }

    @Override
    public void onRivaLockChanged(boolean pIsRivaLocked) {
        LogHelper.logDebug("[AP]FMRadioChannelList", "+mUIServiceReceiver.onRivaEvent()"
                + " isRivaLocked: " + pIsRivaLocked
                );
        
        // Only stored here. MiniPlayerPowerListener reads this flag and ignores power taps while
        // it is set.
        channelList.isRivaLocked = pIsRivaLocked;
        
        LogHelper.logDebug("[AP]FMRadioChannelList", "-mUIServiceReceiver.onRivaEvent()");
    }
}
