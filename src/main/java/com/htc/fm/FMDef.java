/*
 * Shared constants for the FM radio app, read by its activities, service and receivers. They cover
 * text command words, integer command codes, command-state codes, audio mode and path values,
 * intent action names, file paths, service and power states, and band values. The constants at the
 * end are not final. They act as process-wide state that any class can read or overwrite, with no
 * locking.
 */
package com.htc.fm;

public class FMDef {
	public static final String CMD_NAME = "command";
	public static final String CMD_TOGGLEPAUSE = "togglepause";
	public static final String CMD_STOP = "stop";
	public static final String CMD_PAUSE = "pause";
	public static final String CMD_RESUME = "resume";
	public static final String CMD_PREVIOUS = "previous";
	public static final String CMD_NEXT = "next";
	public static final String CMD_FFSTART = "ffstart";
	public static final String CMD_FFSTOP = "ffstop";
	public static final String CMD_RWSTART = "rwstart";
	public static final String CMD_RWSTOP = "rwstop";
	public static final String CMD_PLAY ="play";
	public static final String CMD_PRESET_DATACHANGED ="preset_data_changed";
	
    public static final String FM_REMOTE_CONTROL = "com.htc.fm.RemoteControl";
    
	/**
	 * Command codes run without gaps from -1 to 21. CMD_THREAD_QUIT shares -1 with
	 * CMD_STATE_ERROR, so a command and a state must never be tested in the same switch.
	 */
	public static final int CMD_THREAD_QUIT = -1;
	public static final int CMD_READY = 0;
	public static final int CMD_SEEK_UP = 1;
	public static final int CMD_SEEK_DOWN = 2;
	public static final int CMD_RSSI_ON = 3;
	public static final int CMD_RSSI_OFF = 4;
	public static final int CMD_RDS_ON = 5;
	public static final int CMD_RDS_OFF = 6;
	public static final int CMD_STEREO=7;
	public static final int CMD_MONO=8;
	public static final int CMD_AUDIO_HEADSET = 9;
	public static final int CMD_AUDIO_SPEAKER = 10;
	public static final int CMD_SET_RSSI_LONG_INTERVAL = 11;
	public static final int CMD_SET_RSSI_SHORT_INTERVAL = 12;
	public static final int CMD_SET_BAND=13;
	public static final int CMD_TURN_ON = 14;
	public static final int CMD_TURN_OFF = 15;
	public static final int CMD_TUNE=16;
	public static final int CMD_SET_VOLUME=17;
	public static final int CMD_MUTE=18;
	public static final int CMD_UNMUTE=19;
	public static final int CMD_TUNING_FIRST = 20;
	public static final int CMD_SAVE_PRESETS = 21;
	 
	/**
	 * In-progress state codes run from -1 to 21, and 17 is not used. Completion codes take 101 to
	 * 115 and update codes 116 to 118. Any value above 100 therefore marks a finished or reported
	 * operation, not one still running.
	 */
	public static final int CMD_STATE_ERROR = -1;
	public static final int CMD_STATE_READY = 0;
	public static final int CMD_STATE_RSSI_ON_SETTING = 1;
	public static final int CMD_STATE_RSSI_OFF_SETTING = 2;
	public static final int CMD_STATE_RDS_ON_SETTING = 3;
	public static final int CMD_STATE_RDS_OFF_SETTING = 4;
	public static final int CMD_STATE_TUNING = 5;
	public static final int CMD_STATE_SEEKING_DOWN = 6;
	public static final int CMD_STATE_SEEKING_UP = 7;
	public static final int CMD_STATE_VOLUME_SETTING = 8;
	public static final int CMD_STATE_MONO_SETTING = 9;
	public static final int CMD_STATE_STEREO_SETTING = 10;
	public static final int CMD_STATE_MUTE_SETTING = 11;
	public static final int CMD_STATE_UNMUTE_SETTING = 12;
	public static final int CMD_STATE_HEADSET_OUT_SETTING = 13;
	public static final int CMD_STATE_SPEAKER_OUT_SETTING = 14;
	public static final int CMD_STATE_BAND_SETTING = 15;
	public static final int CMD_STATE_RSSI_GETTING = 16;
	public static final int CMD_STATE_SCAN_START = 18;
	public static final int CMD_STATE_HEADSET_PLUG = 19;
	public static final int CMD_STATE_HEADSET_UNPLUG = 20;
	public static final int CMD_STATE_NONPRESET_SCANNED = 21;

	public static final int CMD_STATE_RSSI_ON_COMPLETE = 101;
	public static final int CMD_STATE_RSSI_OFF_COMPLETE = 102;
	public static final int CMD_STATE_RDS_ON_COMPLETE = 103;
	public static final int CMD_STATE_RDS_OFF_COMPLETE = 104;
	public static final int CMD_STATE_TUNE_COMPLETE = 105;
	public static final int CMD_STATE_SEEK_UP_COMPLETE = 106;
	public static final int CMD_STATE_SEEK_DOWN_COMPLETE = 107;
	public static final int CMD_STATE_VOLUME_COMPLETE = 108;
	public static final int CMD_STATE_MONO_COMPLETE = 109;
	public static final int CMD_STATE_STEREO_COMPLETE = 110;
	public static final int CMD_STATE_MUTE_COMPLETE = 111;
	public static final int CMD_STATE_UNMUTE_COMPLETE = 112;
	public static final int CMD_STATE_HEADSET_OUT_COMPLETE = 113;
	public static final int CMD_STATE_SPEAKER_OUT_COMPLETE = 114;
	public static final int CMD_STATE_BAND_COMPLETE = 115;
	
	public static final int CMD_STATE_RSSI_UPDATE = 116;
	public static final int CMD_STATE_RDS_UPDATE = 117;
	public static final int CMD_STATE_SCAN_COMPLETE = 118;
	
	/**
	 * These mode values (0 and 1) differ from the command codes CMD_STEREO and CMD_MONO (7 and 8).
	 * Convert between them rather than passing one as the other.
	 */
	public static final int AUDIO_MODE_STEREO = 0;
	public static final int AUDIO_MODE_MONO = 1;
	
	public static final int AUDIO_PATH_DISABLE = 0;
	public static final int AUDIO_PATH_HEADSET = 1;
	public static final int AUDIO_PATH_SPEAKER = 2;
	
	/**
	 * These equal CMD_STATE_RSSI_ON_COMPLETE and CMD_STATE_RSSI_OFF_COMPLETE (101 and 102). They
	 * only stay distinct when each is read in its own context.
	 */
	public static final int RDS_CHANGED_CODE = 101;	
	public static final int VOLUME_CHANGED_CODE	= 102;	
	
	public static final int PLAYBACKSERVICE_STATUS = 1;
    /**
     * Every action string begins with the app package name. A receiver's filter must match the
     * whole string exactly.
     */
    public static final String SERVICE_ACTION = "com.htc.fm.servicecommand";
    public static final String ACTION_STATE_CHANGED = "com.htc.fm.statechanged";	
    public static final String ACTION_SERVICE_STATE_CHANGED = "com.htc.fm.servicestatechanged";
    public static final String ACTION_CMD_STATE_CHANGED = "com.htc.fm.cmdstatechanged";	
    
    /**
     * The first three paths are kernel sysfs nodes. The rest lie in the app's private data
     * directory under /data/data.
     */
    public static final String PATH_AUDIO_OUT = "/sys/class/htc_accessory/fm/flag";
    public static final String PATH_HEADSET_STATE = "/sys/class/switch/h2w/state";
    public static final String PATH_HEADSET_NAME = "/sys/class/switch/h2w/name";
    public static final String PATH_FM_AUDIO_STREAM_FLAG = "/data/data/com.htc.fm/audio_fm";   
    public static final String PATH_RDS = "/data/data/com.htc.fm/rds";
    public static final String PATH_BAND = "/data/data/com.htc.fm/band";
    public static final String PATH_NOWPLAYING = "/data/data/com.htc.fm/fm";
    public static final String PATH_RSSI_THRESHOLD = "/data/data/com.htc.fm/rssi_min";
            
    /**
     * Binding states. BINDING and UNBINDING are the transitions between UNBINDED and BINDED.
     */
    public static final int SERVICE_STATE_UNBINDED = 0;
    public static final int SERVICE_STATE_BINDED = 1;
    public static final int SERVICE_STATE_BINDING = 2;
    public static final int SERVICE_STATE_UNBINDING = 3;	
    
    public static final int UI_FIRST_OPEN = 0;
    
    /**
     * Radio power states. TURNING_ON and TURNING_OFF are the transitions, and the preset editor
     * closes itself on TURNING_OFF as well as on OFF.
     */
    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;
    public static final int STATE_TURNING_ON = 2;
    public static final int STATE_TURNING_OFF = 3;
    
    public static final int BAND_NOT_JAPAN = 0;
    public static final int BAND_JAPAN = 1;      
    
    /**
     * BAND starts as BAND_NOT_JAPAN. Because it is not final, a write from any class is seen by
     * every later reader in the process.
     */
    public static int BAND = BAND_NOT_JAPAN; // band
    public static boolean ISFAKE = false; // fake or not
    public static int Frequency = 0;
    /**
     * The range is in kHz. The preset editor's MHz formatting turns 87500 into "87.5" and 108000
     * into "108.0".
     */
    public static int FREQUENCE_START = 87500;     // Frequency range
    public static int FREQUENCE_END = 108000;     // Frequency range
    public static int RAW_RSSI_VALUE = 0;
    
    public static boolean RSSI_SHOWN = false;
   
}
