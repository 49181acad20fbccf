package com.htc.fm;

import android.content.Context;

/**
 * Java interface to the FM tuner.
 *
 */

public interface IFMTuner {

    // FM interface state
    int AF_STATE_OFF = 0;
    int AF_STATE_ON = 1;

    /**
     * Interface fields are implicitly public static final. Mute states start at 1, unlike the
     * other on/off pairs, which start at 0.
     */
    int MUTE_STATE_MUTED = 1;
    int MUTE_STATE_UNMUTED = 2;
    
    int RDS_STATE_OFF = 0;
    int RDS_STATE_ON = 1;
    
	int AUDIO_MODE_AUTO = 0;
	int AUDIO_MODE_STEREO = 1;
	int AUDIO_MODE_MONO = 2;
	/**
	 * AUDIO_MODE_SWITCH and AUDIO_MODE_BLEND share the value 3, so a mode value of 3 cannot tell
	 * them apart.
	 */
	int AUDIO_MODE_SWITCH = 3;
	int AUDIO_MODE_BLEND = 3;
	
	 
	/**
	 * The values getAudioPath reports. setSpeakerOut and setHeadsetOut select the speaker and
	 * wired headset paths.
	 */
	int AUDIO_PATH_NONE = 0;
	int AUDIO_PATH_SPEAKER = 1;
	int AUDIO_PATH_WIRE_HEADSET = 2;
	int AUDIO_PATH_DIGITAL = 3;
	
	// FM band id
	int FUNC_REGION_NA = 0;
	int FUNC_REGION_EUR = 1;
	int FUNC_REGION_JP = 2;

	// FM base functionalities
	int FUNC_RDS = 16;
	/**
	 * FUNC_RDS (16), FUNC_RBDS (32) and FUNC_AF (64) are single distinct bits that do not overlap
	 * the region ids 0 to 2, so they can be combined with a region id by bitwise OR.
	 */
	int FUNC_RBDS = 32;
	int FUNC_AF = 64;
	        
    void init(Context context);
    
    
    void setOnStateChangedListener(OnStateChangedListener listener);
    void setOnEventChangedListener(OnEventChangedListener listener);
    
    /**
     * Power on the FM tuner
     * @param freq
     */
    boolean turnOn(int freq);
    
    /**
     * Power off FM   
     */
    boolean turnOff();
    
    /**
     * @return state of the FM 
     */
    int getState();
    
    /**
     * @return status of the FM 
     */
    int status();
    
    /**
     * seek up to search next stop
     * @return whether seek is successful or not
     */
    boolean seekUp();
    
    /**
     * seek down to search next stop
     * @return whether seek is successful or not
     */
    boolean seekDown();
    
    /**
     * to tune to earliest stop
     */
    boolean tuneFirst();

    /**
     * tune to the given frequency
     * @param frequency - frequency to tune to, 
     * @return whether tune is successful or not
     */
    boolean tune(int frequency);
    
    /**
     * get the frequency
     * 
    */
    int getFreq();
    
    /**
     * set the band
     * @param band 
     * @return whether band is set or not
     */
    
    boolean setBand(int band);
    
     /**
     * Getter method to check if mute is active or not.
     * @return boolean
     */
    boolean isMute();

    /**
     * to increase volume 
     * @return whether volume is increased or not
     */    
    boolean volumeUp();
    
    /**
     * to decrease volume 
     * @return whether volume is decreased or not
     */
    boolean volumeDown();
    
    /**
     * Getter method.
     * @return int audio path information {@link #AUDIO_PATH_NONE},{@link #AUDIO_PATH_SPEAKER},{@link #AUDIO_PATH_WIRE_HEADSET}, {@link #AUDIO_PATH_DIGITAL}
     */  
    
    int getAudioPath();
    /**
     * Setter method to set audio path.
     * @return whether audio path is set or not
     */
    boolean setSpeakerOut();
    
    /**
     * Setter method to set audio path.
     * @return whether audio path is set or not
     */
    boolean setHeadsetOut();
        
    /**
     * Getter method.
     * @return int audio mode information {@link #AUDIO_MODE_AUTO},{@link #AUDIO_MODE_STEREO},{@link #AUDIO_MODE_MONO}
     */    
    int getAudioMode();
    
    /**
     * Setter method to set the audio mode.
     * @return whether audio mode is set or not
     */
    
    boolean setMono();
    
    /**
     * Setter method to set the audio mode.
     */
    boolean setStereo();
    
    /**
     * Setter method to turn RSSI on.
     * 
     * @return whether RSSI is on or not
     */
    boolean setRssiOn();
    
    /**
     * Setter method to turn RSSI off.
     * 
     * @return whether rssi is off or not
     */
    boolean setRssiOff();

    /**
     * Getter method to check if RSSI is on or not.
     * @return boolean
     */
    boolean isRssiOn();
    
    /**
     * Getter method to check if the signal is weak.
     * @return boolean
     */
    boolean isWeakSignal();
    
    /**
     * Setter method to set the volume.
     */
    boolean setVolume(int level, double ratio);
    
    /**
     * is needed to adjust volume by the volume adjustment curve.
     * 
     */
    boolean isNeedVolumeAdjust();
    
    /**
     * Setter method to set turn on RDS
     *
     */
    boolean setRdsOn();
    
    
    /**
     * Setter method to set turn off RDS
     *
     */
    boolean setRdsOff();


    /**
     * Getter method to check if RDS is on or not.
     * @return boolean
     */
    boolean isRdsOn();

    /**
     * Getter method.
     *  
     */
    int getCmdState();
    
    /**
     * Power state callbacks of a tuner.
     */
    interface OnStateChangedListener {
        void onTurningOn(int freq);

        void onTurnOn(int freq);

        void onTurningOff();

        void onTurnOff();
    }

    /**
     * Command and event callbacks of a tuner: "Setting" ones when a command starts, "Complete"
     * ones when it ends, "Changed" ones for what the tuner reports by itself.
     */
    interface OnEventChangedListener {
        void onSeekingUp();

        void onSeekUpComplete(int freq);

        void onSeekingDown();

        void onSeekDownComplete(int freq);

        void onTuning(int freq);

        void onTuneComplete(int freq);

        void onSettingMono();

        void onSetMonoComplete();

        void onSettingStereo();

        void onSetStereoComplete();

        void onSettingHeadsetOut();

        void onSetHeadsetOutComplete();

        void onSettingSpeakerOut();

        void onSetSpeakerOutComplete();

        void onSettingMute();

        void onSetMuteComplete();

        void onSettingUnMute();

        void onSetUnMuteComplete();

        void onSettingBand(int band);

        void onSetBandComplete(int band);

        void onSettingRdsOn();

        void onSetRdsOnComplete();

        void onSettingRdsOff();

        void onSetRdsOffComplete();

        void onSettingRssiOn();

        void onSetRssiOnComplete();

        void onSettingRssiOff();

        void onSetRssiOffComplete();

        void onSettingVolume(int volume);

        void onSetVolumeComplete(int volume);

        void onRdsDataChanged(String rds);

        void onRssiChanged(int rssi, int rawRssi);

        void onVolumeChanged(int volume);

        void onFrequencyChanged(int freq);

        void onStartScan();

        void onScanComplete();

        void onNopresetScanned();

        void onHeadsetPlugged();

        void onHeadsetUnPlugged();
    }
}
