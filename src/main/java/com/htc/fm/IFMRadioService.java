/*
 * Declares the calls a bound client can make on the radio: power and playback, tuning and seeking,
 * audio routing and mute, RSSI and RDS switches and reads, scanning, and preset and warning
 * queries. Every method declares RemoteException, so callers must catch it even in the same
 * process. Several reads come in near-twin pairs, such as getFreq and getFrequency, getRds and
 * getRdsData, and isRdsOn and isRdsEnabled. The interface does not say whether the two members of
 * a pair agree.
 */
package com.htc.fm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What FMRadioService offers to the clients that bind to it. State: 0 off, 1 on, 2 turning on,
 * 3 turning off. Frequencies are in kHz.
 */
public interface IFMRadioService extends IInterface {
    void turnOn(int freq) throws RemoteException;

    boolean isBroadcasting() throws RemoteException;

    void turnOff() throws RemoteException;

    void pause() throws RemoteException;

    void play() throws RemoteException;

    void prev() throws RemoteException;

    void next() throws RemoteException;

    void setMute() throws RemoteException;

    void setUnMute() throws RemoteException;

    void setSpeakerOut() throws RemoteException;

    void setHeadsetOut() throws RemoteException;

    void diableAudio() throws RemoteException;

    int getAudioPath() throws RemoteException;

    int getState() throws RemoteException;

    /**
     * The tests treat 0 as an idle tuner and wait for it before sending any command.
     */
    int getCmdState() throws RemoteException;

    int getFreq() throws RemoteException;

    int getRssi() throws RemoteException;

    int getRawRssi() throws RemoteException;

    String getRds() throws RemoteException;

    boolean isRssiEnabled() throws RemoteException;

    boolean isRdsOn() throws RemoteException;

    void tune(int freq) throws RemoteException;

    void seekUp() throws RemoteException;

    void seekDown() throws RemoteException;

    int getAudioMode() throws RemoteException;

    int getBand() throws RemoteException;

    int getFrequency() throws RemoteException;

    int getPresetId() throws RemoteException;

    String getRdsData() throws RemoteException;

    boolean isMute() throws RemoteException;

    boolean isRdsEnabled() throws RemoteException;

    void setRdsOff() throws RemoteException;

    void setRdsOn() throws RemoteException;

    void setRssiOff() throws RemoteException;

    void setRssiOn() throws RemoteException;

    void setMono() throws RemoteException;

    void setStereo() throws RemoteException;

    void updateCmdStateComplete(int cmdState) throws RemoteException;

    void scan() throws RemoteException;

    void stopScan() throws RemoteException;

    boolean isScanning() throws RemoteException;

    /**
     * The tests read -1 here as no preset stored.
     */
    int getFirstPresetId() throws RemoteException;

    String getStateMessage() throws RemoteException;

    void setAudoPrescanEnabled(boolean enabled) throws RemoteException;

    boolean isHeadsetPlugged() throws RemoteException;

    String getHeadsetWarningMessage() throws RemoteException;

    String getAirModeWarningMessage() throws RemoteException;

    void onPresetUpdated(int rowId) throws RemoteException;

    /**
     * The binder that the service returns from onBind; clients in the same process call it
     * directly.
     */
    abstract class Stub extends Binder implements IFMRadioService {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
