package com.htc.fm.uiservice;

import android.media.AudioManager;

import com.htc.fm.uiutil.LogHelper;

/**
 * The listener for Audio focus changed.
 * Processing different scenarios in audio focus gain and loss.
 */
class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    
	final UIService service;
	
	AudioFocusListener(UIService service) {
        this.service = service;
    }
	
    /**
     * The on audio focus change callback. Only handled while the radio is on:
     *
     * <br />{@link AudioManager#AUDIOFOCUS_GAIN}: enable the audio path again
     * <br />{@link AudioManager#AUDIOFOCUS_LOSS}: disable the audio path and turn the FM off
     * <br />{@link AudioManager#AUDIOFOCUS_LOSS_TRANSIENT}, {@link AudioManager#AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK}: disable the audio path
     */  
    @Override
    public void onAudioFocusChange(int focusChange) {
        LogHelper.logDebug("[UISERVICE]UIService", "+onAudioFocusChange() focusChange: " + focusChange + ", isTurnOn: " + service.powerOn);
        
        // Every focus change is ignored while the radio is off, including a gain.
        if (service.powerOn) {
            switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                LogHelper.logDebug("[UISERVICE]UIService", "  onAudioFocusChange() AUDIOFOCUS_GAIN");
                
                // Command 8 is queued on gain, and command 7 on either kind of loss.
                service.sendToRadioService(FMRadioServiceIntentBuilder.getCommand8Intent());

                // Use speaker as default or headset
                service.messageHandler.sendEmptyMessageDelayed(AudioHandler.ENABLE_AUDIO_PATH, 100);
                
                // Update lockscreen state
                service.lockScreenController.registerRemoteControlClient();
                // The path is enabled 100 ms later through messageHandler, not inline.
                service.lockScreenController.setPlaybackState(3);
                break;
                
            case AudioManager.AUDIOFOCUS_LOSS:
                LogHelper.logDebug("[UISERVICE]UIService", "  onAudioFocusChange() AUDIOFOCUS_LOSS");
                
                service.sendToRadioService(FMRadioServiceIntentBuilder.getCommand7Intent());
                
                // On permanent loss, channelSelectPending is cleared so onTurnOff does not
                // re-enable the radio. forceTurnOff makes a turn-on that completes later turn off
                // again.
                service.channelSelectPending = false;
                service.forceTurnOff = true;
                LogHelper.logDebug("[UISERVICE]UIService", "  onAudioFocusChange() disableAudioPath()");
                // Disabled directly rather than by message, so it happens before switchFMRadioState.
                service.disableAudioPath();
                service.switchFMRadioState(true);
                break;
                
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                LogHelper.logDebug("[UISERVICE]UIService", "  onAudioFocusChange() AUDIOFOCUS_LOSS_TRANSIENT_xxx_xxxx");
                
                service.sendToRadioService(FMRadioServiceIntentBuilder.getCommand7Intent());
                // A transient loss keeps the radio on and only disables the path; a later gain
                // enables it again.
                service.messageHandler.sendEmptyMessage(AudioHandler.DISABLE_AUDIO_PATH);
                break;
                
            default:
                break;
            }
        }
        LogHelper.logDebug("[UISERVICE]UIService", "-onAudioFocusChange() : " + focusChange);
    }
}
