/*
 * Broadcast receiver for the FM UI service's update intents, registered with uiUpdateFilter. Each
 * onReceive reads the integer "command" extra and the extras bundle. It refreshes the shared
 * fields (frequency, RSSI, stereo, speaker, lock and mute flags, headset) from every broadcast,
 * then picks one on* callback by command code, some after storing extra fields. The callbacks do
 * nothing in this class; a subclass overrides them and reads the latest values through the
 * getters, which are already updated when a callback runs.
 */
package com.htc.fm.uiutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;

public class UiServiceReceiver extends BroadcastReceiver {
    // ---------- static ----------
    public static final IntentFilter uiUpdateFilter = new IntentFilter("com.htc.fmradio.uiupdate");

    // ---------- private ----------
    private int frequency = -1;

    /**
     * -1 holds until the first broadcast with extras; after that, a missing key falls back to the
     * default passed in onReceive.
     */
    private int rssi = -1;

    private int currentTrack = -1;

    private int totalTrack = -1;

    /**
     * Cleared on each tune (1005) and replaced on each RDS update (1003), where it becomes null if
     * the bundle has no "rds" key.
     */
    private String rdsText = "";

    private boolean stereo = true;

    /**
     * Set from AudioManager on every broadcast, then overridden by the bundle's headset_state only
     * for command 1006.
     */
    private boolean headsetPlugged = false;

    private boolean speakerOn = false;

    private boolean airplaneOn = false;

    private boolean rivaLocked = false;

    private boolean transientMute = false;

    private AudioManager audioManager = null;

    /**
     * These six strings are filled only by command 1021. Each is null until then, or if its key is
     * absent.
     */
    private String turnOnString = null;

    private String turnOffString = null;

    private String scanningString = null;

    private String needHeadsetString = null;

    private String airplaneModeOnString = null;

    private String noAvailableStationString = null;

    public void onUnlockStateMachineFlag(int flag) {
        // nothing
    }

    /**
     * callback handler for the scan dialog to be hidden, called from UI service when a scan is
     * aborted.
     *
     */
    public void onUpdateStarted() {
        // nothing
    }

    public void onTransientMute(boolean isEnabled) {
        // nothing
    }

    public void onPowerState(boolean isPowerOn, int channelSize, int hashCodeFromUIThread) {
        // nothing
    }

    /**
     * callback handler for RIVA_LOCK is changed called from UI service.
     *
     * @param locked
     */
    public void onRivaLockChanged(boolean locked) {
        // nothing
    }

    /**
     * callback handler for track info called from UI service.
     *
     */
    public void onUpdateTrackInfo() {
        // nothing
    }

    /**
     * callback handler for TUNE is done called from UI service.
     *
     * @param frequency
     */
    public void onTuned(int frequency) {
        // nothing
    }

    /**
     * callback handler for SCAN is finished called from UI service.
     *
     */
    public void onScanChanged() {
        // nothing
    }

    public void onHeadsetChanged(boolean headsetPlug) {
        // nothing
    }

    public void onPreviousNextFreq(int previous_next_freq) {
        // nothing
    }

    public void onSeek(int frequency) {
        // nothing
    }

    public void onRssiChanged(int rssi) {
        // nothing
    }

    public void onRdsChanged(String rdsText) {
        // nothing
    }

    public void onAirplaneChanged(boolean airplaneOn) {
        // nothing
    }

    public void onNoAvailableStation() {
        // nothing
    }

    public void onSwitchedPower(boolean powerOn, int allChannelSize) {
        // nothing
    }

    public void onSwitchingPower(boolean powerOn) {
        // nothing
    }

    public void onTimeout(int timeoutEvent) {
        // nothing
    }

    public int getFrequency() {
        return frequency;
    }

    public int getRssi() {
        return rssi;
    }

    public String getRdsText() {
        return rdsText;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public boolean isRivaLocked() {
        return rivaLocked;
    }

    public int getCurrentTrack() {
        return currentTrack;
    }

    public int getTotalTrack() {
        return totalTrack;
    }

    public boolean isTransientMute() {
        return transientMute;
    }

    /**
     * Missing keys give -1, so a bundle without track info resets both counts rather than keeping
     * the older values.
     */
    private void readTrackInfo(Bundle bundle) {
        currentTrack = bundle.getInt("current_track", -1);
        totalTrack = bundle.getInt("total_track", -1);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int action = intent.getIntExtra("command", -1);
        if (LogHelper.isDebugEnabled()) {
            LogHelper.logDebug("[COMMON]UIServiceReceiver", "onReceive() action: " + action);
        }

        // The AudioManager is fetched from the first receive's context and cached on this
        // receiver.
        if (null == audioManager) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        Bundle tBundle = intent.getExtras();

        // Without extras nothing is updated and no callback runs, so the getters keep the previous
        // broadcast's values.
        if (null == tBundle) {
            LogHelper.logDebug("[COMMON]UIServiceReceiver", "  onReceive() tBundle is null!");
            return;
        }

        // A missing freq falls back to the current startFrequency: 87500, or 76000 after
        // isJapanBand has matched.
        frequency = tBundle.getInt("freq", FmRadioUtil.startFrequency);
        rssi = tBundle.getInt("rssi", -1);
        stereo = tBundle.getBoolean("stereo", true);
        speakerOn = tBundle.getBoolean("speaker", false);
        rivaLocked = tBundle.getBoolean("riva_lock_state", false);
        transientMute = tBundle.getBoolean("transient_mute", false);

        // Polled before the switch so that case 1006 can overwrite it with the service's own
        // headset state.
        headsetPlugged = audioManager.isWiredHeadsetOn();

        // Codes with no case still refresh the fields above but fire no callback.
        switch (action) {
            case 1001:
                onSwitchedPower(tBundle.getBoolean("power", false), tBundle.getInt("all_channel_size", -1));
                break;

            case 1005:
                // Tuning resets the RDS text and reloads the track counts before onTuned sees the
                // new frequency.
                rdsText = "";
                readTrackInfo(tBundle);
                onTuned(frequency);
                break;

            case 1002:
                onSeek(frequency);
                break;

            case 1003:
                rdsText = tBundle.getString("rds");
                onRdsChanged(rdsText);
                break;

            case 1004:
                onRssiChanged(rssi);
                break;

            case 1007:
                onSwitchingPower(tBundle.getBoolean("power", false));
                break;

            case 1013:
                onRivaLockChanged(rivaLocked);
                break;

            case 1011:
                airplaneOn = tBundle.getBoolean("airplane_state", false);
                onAirplaneChanged(airplaneOn);
                break;

            case 1006:
                headsetPlugged = tBundle.getBoolean("headset_state", false);
                onHeadsetChanged(headsetPlugged);
                break;

            case 1018:
                int previous_next_freq = tBundle.getInt("previous_next_freq", -1);
                readTrackInfo(tBundle);
                onPreviousNextFreq(previous_next_freq);
                break;

            case 1008:
                onScanChanged();
                break;

            case 1016:
                onUpdateStarted();
                break;

            case 1017:
                readTrackInfo(tBundle);
                onUpdateTrackInfo();
                break;

            case 1014:
                // A missing timeout_command reads as 0, as does a missing
                // unlock_state_machine_flag for 1015.
                onTimeout(tBundle.getInt("timeout_command"));
                break;

            case 1019:
                onTransientMute(transientMute);
                break;

            // Stores the service-supplied strings before onPowerState runs, so an override can
            // read them. The defaults are power false, size -1 and hash -1.
            case 1021:
                turnOnString = tBundle.getString("turn_on_string");
                turnOffString = tBundle.getString("turn_off_string");
                scanningString = tBundle.getString("scanning_string");
                needHeadsetString = tBundle.getString("need_headset_string");
                airplaneModeOnString = tBundle.getString("airplane_mode_on_string");
                noAvailableStationString = tBundle.getString("no_available_station");

                onPowerState(tBundle.getBoolean("power", false), tBundle.getInt("all_channel_size", -1),
                        tBundle.getInt("hash_code", -1));
                break;

            case 1015:
                onUnlockStateMachineFlag(tBundle.getInt("unlock_state_machine_flag"));
                break;

            case 1020:
                onNoAvailableStation();
                break;
        }
    }
}
