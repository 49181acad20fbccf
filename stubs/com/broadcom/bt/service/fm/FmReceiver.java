// Stand-in for Broadcom's FM receiver chip (com.broadcom.bt.service.fm.FmReceiver). Each call is
// accepted (0) and answered as the chip would, with an event sent shortly after the call, never
// inside it. Frequencies are in 10 kHz. The stations on air are those that the FM service
// stand-in receives (the "fm.stations" system property); RSSI is reported as -dBm, so a lower
// value is a stronger signal.
package com.broadcom.bt.service.fm;

import android.os.Handler;
import android.os.Looper;

import com.htc.fmservice.FMRadioService;

import java.util.TreeMap;

public class FmReceiver {
    private static final int NO_SIGNAL_RSSI = 110;
    private static final int REGION_JP = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IFmReceiverEventHandler events;
    private int bandStart = 8750;
    private int bandEnd = 10800;
    private int freq = bandStart;
    private boolean rds = false;

    public int registerEventHandler(IFmReceiverEventHandler handler) {
        events = handler;
        return 0;
    }

    public int unregisterEventHandler(IFmReceiverEventHandler handler) {
        if (events == handler) {
            events = null;
        }
        return 0;
    }

    public int turnOnRadio(int functions) {
        boolean japan = (functions & REGION_JP) != 0;
        bandStart = japan ? 7600 : 8750;
        bandEnd = japan ? 9000 : 10800;
        freq = bandStart;
        status(true);
        return 0;
    }

    public int turnOffRadio() {
        rds = false;
        status(false);
        return 0;
    }

    /** Tunes to the frequency, or to the nearest band edge for one outside the band. */
    public int tuneRadio(int freq) {
        this.freq = Math.max(bandStart, Math.min(bandEnd, freq));
        status(true);
        sendRds();
        return 0;
    }

    /** Seeks up (mode 128) or down to the next station, or stops at the band edge. */
    public int seekStation(int mode, int threshold) {
        TreeMap<Integer, String[]> stations = stations();
        boolean up = (mode & 128) != 0;
        Integer next = up ? stations.higherKey(freq) : stations.lowerKey(freq);
        int found = (next == null || next < bandStart || next > bandEnd) ? (up ? bandEnd : bandStart) : next;
        freq = found;
        int rssi = rssi();
        post(() -> events.onSeekCompleteEvent(found, rssi, true));
        sendRds();
        return 0;
    }

    public int setLiveAudioPolling(boolean on, int interval) {
        if (on) {
            int rssi = rssi();
            post(() -> events.onLiveAudioQualityEvent(rssi));
        }
        return 0;
    }

    public int setRdsMode(int mode, int groups, int afMode, int noiseFloor) {
        rds = mode != 0;
        post(() -> events.onRdsModeEvent(rds ? 1 : 0, afMode));
        sendRds();
        return 0;
    }

    public int setAudioMode(int mode) {
        post(() -> events.onAudioModeEvent(mode));
        return 0;
    }

    public int setFMVolume(int volume) {
        post(() -> events.onVolumeEvent(0, volume));
        return 0;
    }

    public int muteAudio(boolean mute) {
        status(true, mute);
        return 0;
    }

    private void status(boolean on) {
        status(on, false);
    }

    private void status(boolean on, boolean mute) {
        int at = freq;
        int rssi = rssi();
        post(() -> events.onStatusEvent(at, rssi, on, 0, null, null, null, mute));
    }

    private void sendRds() {
        String[] station = stations().get(freq);
        if (rds && station != null && station.length > 2) {
            post(() -> events.onRdsDataEvent(7, 0, station[2]));
        }
    }

    private int rssi() {
        String[] station = stations().get(freq);
        return station == null ? NO_SIGNAL_RSSI : -Integer.parseInt(station[1]);
    }

    /** The stations on air, by frequency in 10 kHz. */
    private static TreeMap<Integer, String[]> stations() {
        TreeMap<Integer, String[]> stations = new TreeMap<Integer, String[]>();
        for (java.util.Map.Entry<Integer, String[]> station : FMRadioService.stations().entrySet()) {
            stations.put(station.getKey() / 10, station.getValue());
        }
        return stations;
    }

    private void post(Runnable event) {
        handler.postDelayed(() -> {
            if (events != null) {
                event.run();
            }
        }, 10);
    }
}
