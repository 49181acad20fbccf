/*
 * Declares the board-dependent work the radio needs. The two updateNotification overloads take
 * either a Preset or a bare frequency, and getStartFreq and getEndFreq bound the band.
 */
package com.htc.fm;

import android.content.Context;

/**
 * Board-specific helpers, loaded by class name (com.htc.fm.FMBtsUtils): the BTS service, the audio
 * path, the ongoing notification and the band edges in kHz.
 */
public interface IFMBtsUtils {
    boolean startBts(Context context);

    boolean stopBts(Context context);

    void resetAudioPath();

    void updateNotification(Context context, Preset preset);

    void updateNotification(Context context, int freq);

    void cancelNotification(Context context);

    int getStartFreq();

    int getEndFreq();
}
