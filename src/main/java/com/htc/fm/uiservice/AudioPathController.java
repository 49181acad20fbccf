package com.htc.fm.uiservice;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;

import com.htc.fm.storage.prefs.SpeakerStore;
import com.htc.fm.uiutil.LogHelper;

/**
 * The class AudioPathController provide methods to enable/disable audio path, and to enable/disable speaker.
 */
public class AudioPathController {
    private final SpeakerStore speakerSettings;

    private final AudioManager audioManager;

    private final OnAudioFocusChangeListener focusListener;

    /**
     * Class constructor
     * 
     * @param context Android context
     * @param am Android AudioManager
     * @param focusListener AudioManager.OnAudioFocusChangeListener
     */
    public AudioPathController(final Context context, final AudioManager am, final OnAudioFocusChangeListener focusListener) {
        LogHelper.logDebug("[UISERVICE]AudioPathController", "+AudioPathManager()");

        // Each controller creates its own SpeakerStore; every speaker check reads it again rather
        // than caching the value.
        speakerSettings = new SpeakerStore(context);
        audioManager = am;
        this.focusListener = focusListener;

        LogHelper.logDebug("[UISERVICE]AudioPathController", "-AudioPathManager()");
    }

    /**
     * Get the intent for disabling audio path.
     * 
     * @return an intent for disabling audio path
     */
    public static Intent getDisableAudioPathIntent() {
        // Both extras are always present; state 0 marks disabling, and path is 0 whatever the
        // speaker setting.
        Intent intent = new Intent("com.htc.intent.action.FM");
        intent.putExtra("state", 0);
        intent.putExtra("path", 0);
        return intent;
    }

    /**
     * Get the intent for enabling audio path.
     *
     * @param audioPath 0 for headset or 1 for speaker
     *
     * @return an intent for enabling audio path
     */
    public static Intent getEnableAudioPathIntent(final int audioPath) {
        // Same action as the disable intent, so only state 1 tells the two apart; audioPath is
        // passed through unchecked.
        Intent intent = new Intent("com.htc.intent.action.FM");
        intent.putExtra("state", 1);
        intent.putExtra("path", audioPath);

        LogHelper.logInfo("[UISERVICE]AudioPathController", "getEnableAudioPathIntent " + audioPath);

        return intent;
    }

    private Intent getAudioStreamSpeakerIntent(final boolean isSpeaker) {
        LogHelper.logDebug("[UISERVICE]AudioPathController", "getAudioStreamSpeaker() isSpeaker: " + isSpeaker);

        // true maps to path 1 (speaker), false to path 0 (headset).
        return isSpeaker ? getEnableAudioPathIntent(1)
                : getEnableAudioPathIntent(0);
    }

    /**
     * Request audio focus.
     *
     * @return true if the request was granted to enable audio path
     */
    public boolean enable() {
        LogHelper.logDebug("[UISERVICE]AudioPathController", "+enable()");

        // Focus is requested as a lasting gain on the music stream. Any result other than granted
        // returns false.
        boolean focusGranted = ((AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(focusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)) ? true : false);

        LogHelper.logDebug("[UISERVICE]AudioPathController", "-enable() requestAudioFocus: " + focusGranted);

        return focusGranted;
    }

    /**
     * Abandon audio focus.
     */
    public void disable() {
        LogHelper.logDebug("[UISERVICE]AudioPathController", "+disable()");

        // abandonAudioFocus releases only focus requested with the same listener, so this must be
        // the listener passed to enable(). The result is only logged.
        final int result = audioManager.abandonAudioFocus(focusListener);

        LogHelper.logDebug("[UISERVICE]AudioPathController", "-disable() result: " + result);
    }

    /**
     * Switch the speaker setting.
     *
     * @return an intent for enabling audio path
     */
    public Intent switchSpeaker() {
        LogHelper.logDebug("[UISERVICE]AudioPathController", "+switchSpeaker() isSpeaker: " + isSpeaker());

        // Toggles the stored value; the intent below is built from the value read after the write,
        // e.g. headset (false) becomes speaker and yields path 1.
        speakerSettings.setSpeaker(!speakerSettings.isSpeaker());

        LogHelper.logDebug("[UISERVICE]AudioPathController", "-switchSpeaker() isSpeaker: " + isSpeaker());

        return getAudioStreamSpeakerIntent(speakerSettings.isSpeaker());
    }

    /**
     * Return the speaker setting.
     *
     * @return whether speaker is set
     */
    public boolean isSpeaker() {
        LogHelper.logDebug("[UISERVICE]AudioPathController", "isSpeaker() isSpeaker: " + speakerSettings.isSpeaker());

        return speakerSettings.isSpeaker();
    }
}
