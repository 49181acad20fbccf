// Stand-in for the FM service app (com.htc.fmservice/.FMRadioService) that drives the tuner chip
// on the phone. It takes UIService's commands and answers as a tuner would, with a
// com.htc.fmservice.callback broadcast sent after the command. The stations it can receive come
// from the run: the Java system property "fm.stations", a comma-separated list of
// "kHz:rssi:RDS name" (the name may be left out), e.g. "98100:-60:Classic,101700:-75".
package com.htc.fmservice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.TreeMap;

public class FMRadioService extends Service {
    /** RSSI of a frequency where no station is received. */
    private static final int NO_SIGNAL_RSSI = -110;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean on = false;
    private boolean rssiReports = false;
    private int bandStart = 87500;
    private int bandStop = 108000;
    private int frequency = bandStart;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onCommand(intent.getIntExtra("command", -1), intent.getIntExtra("freq", -1));
        }
        return START_NOT_STICKY;
    }

    private void onCommand(int command, int freq) {
        switch (command) {
            case 1: // turn on; freq 1 selects the Japan band
                on = true;
                bandStart = (freq == 1) ? 76000 : 87500;
                bandStop = (freq == 1) ? 90000 : 108000;
                frequency = bandStart;
                answer(1, -1);
                break;
            case 2: // turn off
                on = false;
                rssiReports = false;
                answer(2, -1);
                break;
            case 3: // seek up
            case 4: // seek down
                if (on) {
                    frequency = seek(command == 3);
                    answer(command, frequency);
                    reportStation();
                }
                break;
            case 5: // tune
                if (on) {
                    frequency = freq;
                    answer(5, frequency);
                    reportStation();
                }
                break;
            case 9: // RSSI reports on
            case 10: // RSSI reports off
                rssiReports = on && (command == 9);
                if (rssiReports) {
                    answer(11, -1);
                }
                break;
            default: // 7 and 8 mute and unmute the audio, which this stand-in has none of
                break;
        }
    }

    /** The next receivable station above or below the frequency, wrapping round the band. */
    private int seek(boolean up) {
        TreeMap<Integer, String[]> stations = stations();
        Integer next = up ? stations.higherKey(frequency) : stations.lowerKey(frequency);
        if (next == null) {
            next = up ? stations.ceilingKey(bandStart) : stations.floorKey(bandStop);
        }
        return (next == null || next < bandStart || next > bandStop) ? (up ? bandStart : bandStop) : next;
    }

    /** After a tune or seek: the signal, if reports are on, and the station's RDS name. */
    private void reportStation() {
        if (rssiReports) {
            answer(11, -1);
        }
        String[] station = stations().get(frequency);
        if (station != null && station.length > 2) {
            Intent rds = callback(13, -1);
            rds.putExtra("rds", station[2]);
            post(rds);
        }
    }

    private void answer(int state, int freq) {
        post(callback(state, freq));
    }

    private Intent callback(int state, int freq) {
        String[] station = stations().get(frequency);
        Intent intent = new Intent("com.htc.fmservice.callback");
        intent.putExtra("command", state);
        intent.putExtra("freq", freq);
        intent.putExtra("rssi", station != null ? Integer.parseInt(station[1]) : NO_SIGNAL_RSSI);
        intent.putExtra("stereo", station != null);
        intent.putExtra("result", 0);
        return intent;
    }

    private void post(Intent intent) {
        handler.post(() -> sendBroadcast(intent));
    }

    /** The receivable stations by frequency in kHz. */
    public static TreeMap<Integer, String[]> stations() {
        TreeMap<Integer, String[]> stations = new TreeMap<Integer, String[]>();
        for (String entry : System.getProperty("fm.stations", "").split(",")) {
            String[] fields = entry.trim().split(":");
            if (fields.length >= 2) {
                stations.put(Integer.parseInt(fields[0]), fields);
            }
        }
        return stations;
    }
}
