package com.htc.fm.uiservice;

import android.os.Handler;
import android.os.Message;

import com.htc.fm.uiutil.LogHelper;

/**
 * The handler for process audio related operation, this handler will process:
 * <ul>
 * <li>{@link #DISABLE_AUDIO_PATH}: disable the speaker or headset audio path.</li>
 * <li>{@link #ENABLE_AUDIO_PATH}: enable the speaker or headset audio path.</li>
 * <li>{@link #REQUEST_AUDIO_FOCUS}: acquire the audio focus, retrying every 100 ms until it is granted.</li>
 * <li>{@link #SWITCH_AUDIO_PATH}: switch audio output path, headset or speaker.</li>
 * </ul>
 */
class AudioHandler extends Handler {
    /** Disable audio path message. */
    public static final int DISABLE_AUDIO_PATH = 101;

    /** Enable audio path message. */
    public static final int ENABLE_AUDIO_PATH = 102;

    /** Request audio focus message. */
    public static final int REQUEST_AUDIO_FOCUS = 103;

    /** Speaker/Headset message. */
    public static final int SWITCH_AUDIO_PATH = 104;
    
    final UIService service;
    
    AudioHandler(UIService service) {
        this.service = service;
    }

    /**
     * The handler of message. This handler will do the corresponding operations. Refer to {@link AudioHandler}
     */
    @Override
    public void handleMessage(Message msg) {
        LogHelper.logDebug("[UISERVICE]UIService", "+mAudioHandler.handleMessage()");

        switch (msg.what) {
        case DISABLE_AUDIO_PATH:
            LogHelper.logDebug("[UISERVICE]UIService", "  DISABLE_AUDIO_PATH");
            service.disableAudioPath();
            // The flag is set only after the path change has been made.
            service.sendTransientMuteToUi(true);
            break;

        case ENABLE_AUDIO_PATH:
            LogHelper.logDebug("[UISERVICE]UIService", "  ENABLE_AUDIO_PATH");
            service.useHeadsetOrSpeaker();
            service.sendTransientMuteToUi(false);
            break;

        case REQUEST_AUDIO_FOCUS:
            LogHelper.logDebug("[UISERVICE]UIService", "  REQUEST_AUDIO_FOCUS");

            boolean result = service.audioRouter.enable();

            LogHelper.logDebug("[UISERVICE]UIService", "  get audio focus result: " + result);

            // Retries go through service.messageHandler every 100 ms with no limit, until
            // requestAudioFocus returns true.
            if (!result) {
                // sleep 100ms then requestAudioFocus
                service.messageHandler.sendEmptyMessageDelayed(REQUEST_AUDIO_FOCUS, 100);
            }
            break;

        case SWITCH_AUDIO_PATH:
            LogHelper.logDebug("[UISERVICE]UIService", "  SWITCH_AUDIO_PATH");
            // Unlike ENABLE_AUDIO_PATH, this switches output without clearing the disabled flag.
            service.useHeadsetOrSpeaker();

            break;

        default:
            break;
        }
        
        LogHelper.logDebug("[UISERVICE]UIService", "-mAudioHandler.handleMessage()");
    }
}
