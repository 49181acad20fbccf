// Stand-in for Broadcom's FM receiver callback interface (com.broadcom.bt.service.fm), the events
// that FmReceiver reports.
package com.broadcom.bt.service.fm;

public interface IFmReceiverEventHandler {
    void onVolumeEvent(int status, int volume);

    void onAudioModeEvent(int audioMode);

    void onAudioPathEvent(int audioPath);

    void onEstimateNoiseFloorLevelEvent(int nfl);

    void onLiveAudioQualityEvent(int rssi);

    void onRdsDataEvent(int rdsDataType, int rdsIndex, String rdsText);

    void onRdsModeEvent(int rdsMode, int alternateFreqHopEnabled);

    void onSeekCompleteEvent(int freq, int rssi, boolean seeksuccess);

    void onStatusEvent(int freq, int rssi, boolean radioIsOn, int rdsProgramType, String rdsProgramService,
            String rdsRadioText, String rdsProgramTypeName, boolean isMute);

    void onWorldRegionEvent(int worldRegion);
}
