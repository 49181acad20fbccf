/*
 * Drives an FM tuner: public calls are turned into Messages queued to a handler on its own looper
 * thread, and that handler is given this object as its state and event listener. Those callbacks
 * update the static TunerInfo fields and are rebroadcast as intents. turnOn must create the
 * handler first, because nearly every other command does nothing while mFMTunerHandler is null. A
 * scan runs as a chain: scan() mutes the audio path and tunes to the band start, onTuneComplete
 * seeks up, and each onSeekUpComplete stores a frequency and seeks again until the seek wraps or
 * reaches the band end; a worker thread then writes the presets and onScanComplete tunes to the
 * first one. A second looper thread polls the music volume every 500 ms and switches RSSI and RDS
 * to follow TunerInfo.IsServiceBinded. TunerInfo, mPresetVec and the handler fields are shared
 * across these threads without any locking in this class.
 */
package com.htc.fm;

import android.content.Context;
import android.content.IContentProvider;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.htc.fm.IFMTuner.OnEventChangedListener;
import com.htc.fm.IFMTuner.OnStateChangedListener;

import java.util.Vector;

/**
 * Both listener interfaces are implemented here so that the tuner handler built in
 * startFMTunerHandler can receive this one object for every listener argument.
 */
public class FMTunerController implements OnStateChangedListener, OnEventChangedListener {
    private static final String TAG = "FMTunerController";

    /**
     * Process-wide static state, shared by every controller instance and thread. Callbacks and
     * reloadNowPlaying write it, and the getters only read it back.
     */
    public static class TunerInfo {
        /**
         * -1 means the current frequency is not tied to a saved preset row. Every seek and every
         * unrequested tune resets it to -1.
         */
        public static int PresetId = -1; 		
        public static int Rssi = 0; 		
        public static int RawRssi = 0; 	
        public static String Rds = "";
        public static String Title = "";
        public static int Freq = FMDef.FREQUENCE_START; 	
        public static boolean IsRdsOn = false;	
        public static int AudioPath = 0; 		
        public static int AudioMode = 1;
        public static boolean IsMute = false; 	
        public static int Band = 0; 		
        public static int Volume = 0; 	
        /**
         * When false, isNeedScan never asks for a scan at turn-on. setAudoPrescanEnabled writes
         * it.
         */
        public static boolean AutoPrescanEnabled = true;
        /**
         * Only read in this class. The volume poller turns RSSI and RDS on while it is true and
         * off while it is false.
         */
        public static boolean IsServiceBinded = false;
        /**
         * True from scan() until stopScan. While it is true, each tune or seek completion carries
         * the scan one step further.
         */
        public static boolean IsScanning = false;
        /**
         * Set by stopScan only when a scan was running. The next tune completion clears it and
         * re-enables audio.
         */
        public static boolean IsStopScanning = false;
        /**
         * Marks a scan that onTurnOn started by itself. onTuneComplete clears it and restores
         * audio.
         */
        public static boolean IsPrescanning = false;
    }
    
    public static boolean mIsVolumeSetting = false;
    /**
     * When true, onTuneComplete keeps the current preset id, title and RDS instead of clearing
     * them. It is reset to false after every tune completion.
     */
    public static boolean IsRequestTune = false;
    /**
     * Time at which the current stuck command state was first seen; -1 means no timing is running.
     * Only checkTunerCmdStatus4AudioStream uses it.
     */
    public static long mPreCmdSameTimeStamp = -1;
    /**
     * Row id of the first preset saved by the last scan. scan() resets it to -1, and
     * onScanComplete tunes to it.
     */
    public static int FirstPresetId = -1;
    
    /**
     * Acquired on first use by getMediaProvider and released in onTurnOff.
     */
    private IContentProvider mMediaProvider;
    private IFMBtsUtils mFmBtsUtils;
	private Context mContext;
	/**
	 * Volatile because the handler thread writes it while the starting thread spins on it and
	 * other threads read it. Null means no tuner thread exists.
	 */
	private volatile FMTunerHandler mFMTunerHandler = null;
	private VolumeHandler mVolumeHandler;
	private FMPresetAdapter mAdapter = null;
	/**
	 * Records whether RDS was on when setRdsOff queued the off command. onSetRdsOffComplete clears
	 * it.
	 */
	private boolean mIsNeedRdsOff = false;
	/**
	 * Frequencies found by the current scan, kept in scan order with no duplicates. It is emptied
	 * by scan() and again after the presets are saved.
	 */
	private Vector<Preset> mPresetVec = new Vector<Preset>();	
	/**
	 * Last frequency reached during a scan; 0 means none yet. A new seek result below it shows
	 * that the seek wrapped around the band.
	 */
	private int mPrevScannedFreq = 0;
	/**
	 * Last music volume sent to the tuner. -1 makes the next poll send the current volume whatever
	 * it is.
	 */
	private int mVolume = -1;
	/**
	 * Set by stopVolumePolling so that a poll already running does not schedule another.
	 */
	private boolean mVolumeStopPooling = false;
	/**
	 * Command state seen on the previous poll, compared against the current one to detect a
	 * command that is stuck.
	 */
	private int mPrevCmdStatus = 0;

	/**
	 * Only loads the stored now-playing station into TunerInfo. No tuner thread exists until
	 * turnOn.
	 */
	public FMTunerController(Context context) {
		FMLog.d(TAG, "["+TAG+"] FMTunerController() - enter");
		mContext = context;
		reloadNowPlaying(mContext);
		FMLog.d(TAG, "["+TAG+"] FMTunerController() - exit");
	}

	/**
	 * Copies the stored now-playing preset into TunerInfo, then fills whichever of Title and Rds
	 * is empty from the other one.
	 */
	public static void reloadNowPlaying(Context context) {
		FMLog.d(TAG, "["+TAG+"] reloadNowPlaying() - enter");
		Preset preset = FMUtils.getNowPlaying(context, 0);
		TunerInfo.Freq = preset.freq;
		TunerInfo.PresetId = preset.rowId;
		TunerInfo.Title = preset.title;
		TunerInfo.Rds = preset.rds;
		TunerInfo.Rssi = preset.rssi;
		TunerInfo.RawRssi = preset.rawRssi;
		// Example: with Title "" and Rds "ABC", Title becomes "ABC". With Rds "" and Title "XYZ",
		// the next check sets Rds to "XYZ".
		if ((TunerInfo.Title == null || TunerInfo.Title.trim().length() == 0) && TunerInfo.Rds != null) {
			TunerInfo.Title = TunerInfo.Rds;
		}
		if ((TunerInfo.Rds == null || TunerInfo.Rds.length() == 0) && TunerInfo.Title != null) {
			TunerInfo.Rds = TunerInfo.Title;
		}
		FMLog.d(TAG, "["+TAG+"] reloadNowPlaying() - exit");
	}

	/**
	 * Returns the now-playing state to the band start with no preset. When isUpdateBand is true it
	 * also moves FMDef.Frequency to that start.
	 */
	private void resetPreset(boolean isUpdateBand) {
		FMLog.d(TAG, "["+TAG+"] resetPreset() - enter");
		TunerInfo.Freq = FMDef.FREQUENCE_START;
		TunerInfo.PresetId = -1;
		TunerInfo.Title = "";
		TunerInfo.Rds = "";
		TunerInfo.Rssi = 0;
		TunerInfo.RawRssi = 0;
		if (isUpdateBand) {
			FMDef.Frequency = TunerInfo.Freq;
		}
		FMLog.d(TAG, "["+TAG+"] resetPreset() - exit");
	}

	/**
	 * The handler is built on its own looper thread; this returns once that thread has made it, so
	 * a second call meanwhile starts no second thread. The audio node file is created before
	 * onTunerHandlerReady queues the turn-on.
	 */
	private void startFMTunerHandler() {
		// Guards against creating a second looper thread while one already exists.
		if (mFMTunerHandler != null) {
			FMLog.i(TAG, "["+TAG+"] startFMTunerHandler() - already created - return!");
		} else {
			Thread runner = new Thread() {
				public void run() {	
					FMLog.d(TAG, "["+TAG+"] - Thread Enter");
					// The handler must be created after Looper.prepare on this thread, so that its
					// messages run on this thread.
					Looper.prepare();
					mFMTunerHandler = new FMTunerHandler(mContext, FMTunerController.this, FMTunerController.this, FMTunerController.this);
					FMUtils.write(FMDef.PATH_FM_AUDIO_STREAM_FLAG, "");
					FMUtils.setPublicPermission(FMDef.PATH_FM_AUDIO_STREAM_FLAG);
					// Runs before Looper.loop, so the turn-on message it queues is only handled
					// once the loop starts.
					onTunerHandlerReady();
					Looper.loop();
					// Reached only after this thread's looper has quit.
					FMLog.d(TAG, "["+TAG+"] - Thread Quit");
				}
			};
			runner.start();
			// If the thread dies before it assigns the handler, for example because the
			// constructor throws, the loop still ends and mFMTunerHandler stays null.
			while (mFMTunerHandler == null && runner.isAlive()) {
				Thread.yield();
			}
		}
	}

	/**
	 * Ends a scan. An empty result clears the saved presets and still reports completion. A lone
	 * band-start entry is dropped, and nothing is saved or reported. Otherwise a worker thread
	 * replaces the saved presets with mPresetVec. In both worker paths the vector is cleared only
	 * after onScanComplete.
	 */
	private void startSaveScannedPresets() {
		FMLog.e(TAG, "["+TAG+"]"+"[FMTuner] startSaveScannedPresets()");
		if (mPresetVec == null || mPresetVec.size() == 0) {
			Thread runner = new Thread() {
				public void run() {	
					FMUtils.clearAllPresets(mContext);
					mAdapter.restore(true);
					onScanComplete();
					mPresetVec.clear();
					FMLog.e(TAG, "["+TAG+"]"+"[FMTuner] startSaveScannedPresets() No preset scanned - exit");
				}
			};
			runner.start();
		} else {
			boolean needSave2DB = true;
			// Treats a scan that found only the band start as having found nothing worth saving.
			if (mPresetVec.size() == 1) {
				Preset preset = mPresetVec.get(0);
				if (preset.freq == FMDef.FREQUENCE_START) {
					needSave2DB = false;
					mPresetVec.clear();
				}
			}
			if (!needSave2DB) {
				FMLog.e(TAG, "["+TAG+"]"+"[FMTuner] startSaveScannedPresets() - return 2");
			} else {
				Thread runner = new Thread() {
					public void run() {	
						FMLog.e(TAG, "["+TAG+"]"+"[FMTuner] SavePreset2DB() - START");
						FMUtils.clearAllPresets(mContext);
						// A failure while saving is printed, and the adapter reload and the
						// completion report still run.
						try {
							savePresetsToDB();
						} catch (Exception e) {
							e.printStackTrace();
						}
						mAdapter.restore(true);
						onScanComplete();
						mPresetVec.clear();
						FMLog.e(TAG, "["+TAG+"]"+"[FMTuner] SavePreset2DB() - END");
					}
				};
				runner.start();
			}
		}
	}

	/**
	 * Get the state of command processing
	 */
	public int getCmdState() {
		// Returns 0 while no handler exists.
		return mFMTunerHandler == null ? 0 : mFMTunerHandler.getCmdState();
	}

	/**
	 * Get the status of FM power state
	 */
	public boolean isStatusOn() {
		// Returns false while no handler exists.
		return mFMTunerHandler == null ? false : mFMTunerHandler.getState() == FMDef.STATE_ON;
	}

	/**
	 * Get the state of FM power
	 */
	public int getState() {
		// Returns 0 while no handler exists.
		return mFMTunerHandler == null ? 0 : mFMTunerHandler.getState();
	}

	/**
	 * This runs only once, whether auto prescan is on or not, since a scan saves through mAdapter.
	 * The stored now-playing values then overwrite the defaults set by resetPreset.
	 */
	public void initPresetAdapter() {
		if (mAdapter == null) {
			FMLog.d(TAG, "[FMTunerHandler] initPresetAdapter() - enter");
			mAdapter = new FMPresetAdapter(mContext);
			// Loads the saved presets so that isNeedScan and syncPresetTitle see the current
			// count.
			mAdapter.restore(true);
			resetPreset(false);
			reloadNowPlaying(mContext);
			FMLog.d(TAG, "[FMTunerHandler] initPresetAdapter() - exit");
		}
	}

	/**
	 * Acts only when the tuner is on and ready and the adapter exists. A worker thread reloads the
	 * presets and saves the preset found at the current frequency as now-playing. If none is
	 * found, it clears the title and RDS. The notification is refreshed in both cases.
	 */
	public void reloadPresets() {
		if (getState() == FMDef.STATE_ON && getCmdState() == FMDef.CMD_READY) {
			if (mAdapter != null) {
				Thread runner = new Thread() {
					public void run() {
						// The frequency is captured before the reload, so the lookup uses the
						// value current when the thread started.
						int freq = TunerInfo.Freq;
						mAdapter.restore(true);
						// Find preset info by freq and save it as now playing
						Preset preset = mAdapter.searchPreset(freq);
						if (preset != null) {
							FMUtils.saveNowPlaying(preset);
							FMTunerController.reloadNowPlaying(mContext);
						} else {
							TunerInfo.Title = "";
							TunerInfo.Rds = "";
						}
						updateNotification();
						FMLog.d(TAG, "[FMTunerHandler] reloadPresets() - exit");
					}
				};
				FMLog.d(TAG, "[FMTunerHandler] reloadPresets() - enter");
				runner.start();
			}
		}
	}

	/**
	 * Accepts the call only when the power state is OFF and the command state is READY. If a
	 * handler exists, the turn-on message goes straight to it; otherwise starting the thread
	 * queues the same message through onTunerHandlerReady.
	 */
	public void turnOn(int freq) {
		int nState = getState();
		int nCmdState = getCmdState();
		if (nState != FMDef.STATE_OFF) {
			FMLog.e(TAG, "["+TAG+"] illegalState! mState("+nState+") mCmdState("+nCmdState+")");
			return;
		} else if (nCmdState != FMDef.CMD_READY) {
			FMLog.e(TAG, "["+TAG+"] illegalState! mState("+nState+") mCmdState("+nCmdState+")");
			return;
		}

		// The range is inclusive. An out-of-range frequency is only logged, and turn-on then uses
		// the previous TunerInfo.Freq.
		if (freq < FMDef.FREQUENCE_START || freq > FMDef.FREQUENCE_END) {
			FMLog.e(TAG, "["+TAG+"] Frequency is out of the range of the band!");
		} else {
			TunerInfo.Freq = freq;
		}
		if (mFMTunerHandler != null) {
			FMLog.d(TAG, "["+TAG+"] turnOn()");
			Message msg = Message.obtain();
			msg.what = FMDef.CMD_TURN_ON;
			msg.arg1 = TunerInfo.Freq;
			mFMTunerHandler.sendMessageDelayed(msg, 50);
		} else {
			startFMTunerHandler();
		}
	}

	/**
	 * Skips only when the state is not ON and the command state is also not READY. Either
	 * condition alone lets CMD_TURN_OFF through.
	 */
	public void turnOff() {
		int nState = getState();
		int nCmdState = getCmdState();
		if (nState != FMDef.STATE_ON && nCmdState != FMDef.CMD_READY) {
			FMLog.e(TAG, "["+TAG+"] illegalState! mState("+nState+") mCmdState("+nCmdState+")");
		} else if (mFMTunerHandler != null) {
			mFMTunerHandler.sendEmptyMessage(FMDef.CMD_TURN_OFF);
		}
	}

	/**
	 * The frequency is not range-checked here. The message is queued behind any earlier messages
	 * and run later on the handler thread.
	 */
	public void tune(int freq) {
		if (mFMTunerHandler != null) {
			Message msg = Message.obtain();
			msg.what = FMDef.CMD_TUNE;
			msg.arg1 = freq;
			mFMTunerHandler.sendMessage(msg);
		}
	}

	public void seekDown() {
		if (mFMTunerHandler != null) {
			Message msg = Message.obtain();
			msg.what = FMDef.CMD_SEEK_DOWN;
			mFMTunerHandler.sendMessage(msg);
		}
	}

	/**
	 * Also the step that moves a scan from one station to the next.
	 */
	public void seekUp() {
		if (mFMTunerHandler != null) {
			Message msg = Message.obtain();
			msg.what = FMDef.CMD_SEEK_UP;
			mFMTunerHandler.sendMessage(msg);
		}
	}

	public void setSpeakerOut() {
		if (mFMTunerHandler != null) {
			Message msg = Message.obtain();
			msg.what = FMDef.CMD_AUDIO_SPEAKER;
			mFMTunerHandler.sendMessage(msg);
		}
	}

	public void setHeadsetOut() {
		if (mFMTunerHandler != null) {
			Message msg = Message.obtain();
			msg.what = FMDef.CMD_AUDIO_HEADSET;
			mFMTunerHandler.sendMessage(msg);
		}
	}

	/**
	 * Calls FMUtils directly on the caller's thread rather than through the handler. The null
	 * check only ensures a tuner thread exists.
	 */
	public void disableAudio() {
		if (mFMTunerHandler != null) {
			FMUtils.setAudioPath(FMDef.AUDIO_PATH_DISABLE);
		}
	}
	
	/**
	 * The volume poller calls this whenever the music stream volume changes. TunerInfo.Volume is
	 * updated only in onSetVolumeComplete.
	 */
	public void setVolume(int volume) {
		FMLog.d(TAG, "["+TAG+"] setVolume("+volume+")");
		if (mFMTunerHandler != null) {
			Message msg = Message.obtain();
			msg.what = FMDef.CMD_SET_VOLUME;
			msg.arg1 = volume;
			mFMTunerHandler.sendMessage(msg);
		}
	}

	public void setRssiOn() {
		FMLog.d(TAG, "["+TAG+"] setRssiOn() IsRssiOn("+isRssiOn()+")");
		if (mFMTunerHandler != null) {
			// Requiring READY and RSSI off keeps the 500 ms poller from queueing the same command
			// again while one is pending.
			if (getCmdState() == FMDef.CMD_READY && !isRssiOn()) {
				Message msg = Message.obtain();
				msg.what = FMDef.CMD_RSSI_ON;
				mFMTunerHandler.sendMessage(msg);
			}
		}
	}

	public void setRssiOff() {
		FMLog.d(TAG, "["+TAG+"] setRssiOff() IsRssiOn("+isRssiOn()+")");
		if (mFMTunerHandler != null) {
			if (getCmdState() == FMDef.CMD_READY && isRssiOn()) {
				Message msg = Message.obtain();
				msg.what = FMDef.CMD_RSSI_OFF;
				mFMTunerHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Unlike setRssiOn, this queues even when RDS is already on or a command is pending.
	 */
	public void setRdsOn() {
		if (mFMTunerHandler != null) {
			Message msg = Message.obtain();
			msg.what = FMDef.CMD_RDS_ON;
			mFMTunerHandler.sendMessage(msg);
		}
	}

	public void setRdsOff() {
		if (mFMTunerHandler != null) {
			if (!TunerInfo.IsRdsOn) {
				mIsNeedRdsOff = false;
			} else {
				mIsNeedRdsOff = true;
			}
			Message msg = Message.obtain();
			msg.what = FMDef.CMD_RDS_OFF;
			mFMTunerHandler.sendMessage(msg);
		}
	}

	public void setMono() {
		if (mFMTunerHandler != null) {
			Message msg = Message.obtain();
			msg.what = FMDef.CMD_MONO;
			mFMTunerHandler.sendMessage(msg);
		}
	}

	public void setStereo() {
		if (mFMTunerHandler != null) {
			Message msg = Message.obtain();
			msg.what = FMDef.CMD_STEREO;
			mFMTunerHandler.sendMessage(msg);
		}
	}

	/**
	 * Resets all scan bookkeeping and mutes the audio path so the stepping is not heard. It then
	 * tunes to the band start, and onTuneComplete starts seeking up from there.
	 */
	public void scan() {
		FirstPresetId = -1;
		TunerInfo.IsScanning = true;
		TunerInfo.IsStopScanning = false;
		mPrevScannedFreq = 0;
		if (mPresetVec != null)
			mPresetVec.clear();
		FMLog.d(TAG, "["+TAG+"] scan() setAudioPath disable!");
		disableAudioPath();		
		onStartScan();
		tune(FMDef.FREQUENCE_START);
	}

	/**
	 * A scan that reaches its own end also passes through here, which leaves IsStopScanning true.
	 * The tune made by onScanComplete then clears that flag and restores audio.
	 */
	public void stopScan() {
		if (TunerInfo.IsScanning)
			TunerInfo.IsStopScanning = true;
		else
			TunerInfo.IsStopScanning = false;
		TunerInfo.IsScanning = false;
	}

	public boolean isScanning() {
		return TunerInfo.IsScanning;
	}

	/**
	 * Broadcast a change of the FM power state
	 */
	private void broadcastState(int state) {
		FMLog.d(TAG, "["+TAG+"] broadcastState("+state+")");
		Intent intent = new Intent(FMDef.ACTION_STATE_CHANGED);
		intent.putExtra("state", state);
		mContext.sendBroadcast(intent);
	}

	/**
	 * One action carries every command-progress code. Receivers tell the events apart by the
	 * "state" extra.
	 */
	private void broadcastCmdState(int state) {
		Intent intent = new Intent(FMDef.ACTION_CMD_STATE_CHANGED);
		intent.putExtra("state", state);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Always returns false. TunerInfo.IsMute, which the mute callbacks set, is not consulted.
	 */
	public boolean isMute() {
		return false;
	}

	/**
	 * Maps a command code to its sender method. The guard rejects only when the state is not ON
	 * and the command state is also not READY.
	 */
	public void dispatchRequest(int cmd) {
		FMLog.w(TAG, "["+TAG+"] dispatchRequest("+cmd+")");
		int nState = getState();
		int nCmdState = getCmdState();
		if (nState != FMDef.STATE_ON && nCmdState != FMDef.CMD_READY) {
			FMLog.e(TAG, "["+TAG+"] illegalState! mState("+nState+") mCmdState("+nCmdState+")");
			return;
		}
		if (mFMTunerHandler == null) {
			return;
		}

		switch (cmd) {
		case FMDef.CMD_SEEK_UP:
			FMLog.d(TAG, "["+TAG+"] (CMD_SEEK_UP)");
			seekUp();
			break;
		case FMDef.CMD_SEEK_DOWN:
			FMLog.w(TAG, "["+TAG+"] (CMD_SEEK_DOWN)");
			seekDown();
			break;
		case FMDef.CMD_RSSI_ON:
			FMLog.d(TAG, "["+TAG+"] (CMD_RSSI_ON)");
			setRssiOn();
			break;
		case FMDef.CMD_RSSI_OFF:
			FMLog.d(TAG, "["+TAG+"] (CMD_RSSI_OFF)");
			setRssiOff();
			break;
		case FMDef.CMD_RDS_ON:
			FMLog.d(TAG, "["+TAG+"] (CMD_RDS_ON)");
			setRdsOn();
			break;
		case FMDef.CMD_RDS_OFF:
			FMLog.d(TAG, "["+TAG+"] (CMD_RDS_OFF)");
			setRdsOff();
			break;
		case FMDef.CMD_STEREO:
			FMLog.d(TAG, "["+TAG+"] (CMD_STEREO)");
			setStereo();
			// FM_CMD_COMPLETE is broadcast as soon as the command is queued, before the handler
			// has run it.
			mContext.sendBroadcast(new Intent(FMRadioService.FM_CMD_COMPLETE));
			break;
		case FMDef.CMD_MONO:
			FMLog.d(TAG, "["+TAG+"] (CMD_MONO)");
			setMono();
			break;
		case FMDef.CMD_AUDIO_HEADSET:
			FMLog.d(TAG, "["+TAG+"] (CMD_AUDIO_HEADSET)");
			setHeadsetOut();
			break;
		case FMDef.CMD_AUDIO_SPEAKER:
			FMLog.d(TAG, "["+TAG+"] (CMD_AUDIO_SPEAKER)");
			setSpeakerOut();
			break;
		case FMDef.CMD_SET_BAND:
			FMLog.d(TAG, "["+TAG+"] (CMD_SET_BAND)");
			setBand();
			mContext.sendBroadcast(new Intent(FMRadioService.FM_CMD_COMPLETE));
			break;
		case FMDef.CMD_MUTE:
			FMLog.d(TAG, "["+TAG+"] (CMD_MONO)");
			setMono();
			break;
		default:
			// Any other value is taken as a frequency to tune to
			FMLog.d(TAG, "["+TAG+"] (Unknown)");
			FMLog.d(TAG, "["+TAG+"] CMD_TUNE("+cmd+")");
			tune(cmd);
			break;
		}
	}

	/**
	 * Sends no band value. onSetBandComplete records the band that is reported back.
	 */
	private void setBand() {
		if (mFMTunerHandler != null) {
			Message msg = Message.obtain();
			msg.what = FMDef.CMD_SET_BAND;
			mFMTunerHandler.sendMessage(msg);
		}
	}

	public int getAudioPath() {
		return TunerInfo.AudioPath;
	}

	public int getAudioMode() {
		return TunerInfo.AudioMode;
	}

	public int getBand() {
		return TunerInfo.Band;
	}

	public int getFrequency() {
		return TunerInfo.Freq;
	}

	public int getPresetId() {
		return TunerInfo.PresetId;
	}

	public int getRssi() {
		return TunerInfo.Rssi;
	}

	public int getRawRssi() {
		return TunerInfo.RawRssi;
	}

	/**
	 * When RDS is blank and the title is not, the title is copied into TunerInfo.Rds and returned.
	 * For example, Rds "  " with Title "News" returns "News".
	 */
	public String getRdsData() {
		if ((TunerInfo.Rds == null || TunerInfo.Rds.trim().length() == 0) && TunerInfo.Title != null && TunerInfo.Title.trim().length() > 0) {
			TunerInfo.Rds = TunerInfo.Title;
		}
		return TunerInfo.Rds;
	}

	public boolean isRssiOn() {
		return mFMTunerHandler == null ? false : mFMTunerHandler.isRssiOn();
	}

	public boolean isRdsOn() {
		return mFMTunerHandler == null ? false : mFMTunerHandler.isRdsOn();
	}

	public void updateCmdStateComplete(int cmdState) {
		FMLog.d(TAG, "["+TAG+"] updateCmdStateComplete() IsStopScanning(" + TunerInfo.IsStopScanning + ") IsScanning("+ TunerInfo.IsScanning + ") cmdState("+ getCmdState() + "," + cmdState + ")");
		if (getCmdState() == FMDef.CMD_READY && TunerInfo.IsScanning) {
		}
	}

	/**
	 * Loads the class by name through the context class loader on first use. On failure, the field
	 * stays null and the next call tries again.
	 */
	private IFMBtsUtils getFMBtsUtils() {
		try {
			if(null == mFmBtsUtils) {
				mFmBtsUtils = (IFMBtsUtils) mContext.getClassLoader().loadClass("com.htc.fm.FMBtsUtils").newInstance();
			}	        
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mFmBtsUtils;
	}

	/**
	 * This runs on the tuner handler thread. CMD_TURN_ON is the same turn-on command that turnOn
	 * sends, carrying TunerInfo.Freq.
	 */
	public void onTunerHandlerReady() {
		FMLog.d(TAG, "["+TAG+"] onTunerHandlerReady() mFMTunerHandler?" + (mFMTunerHandler != null));
		if (mFMTunerHandler != null) {
			Message msg = Message.obtain();
			msg.what = FMDef.CMD_TURN_ON;
			msg.arg1 = TunerInfo.Freq;
			mFMTunerHandler.sendMessageDelayed(msg, 50);
		}
	}

	private boolean isOnAirplane() {
		// Missing settings count as 0, meaning not in airplane mode.
		return Settings.System.getInt(mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	@Override
	public void onTurnOn(int freq) {
		TunerInfo.Freq = freq;
		if (	(TunerInfo.Title == null || TunerInfo.Title.trim().length() == 0) && 
				(TunerInfo.Rds == null || TunerInfo.Rds.trim().length() == 0))
		{
			syncPresetTitle(TunerInfo.Freq);
		}
		mVolume = -1;
		FMLog.d(TAG, "["+TAG+"][FMTuner] onTurnOn - updateNotification()");
		broadcastState(FMDef.STATE_ON);
		if (isOnAirplane()) {
			FMLog.e(TAG, "["+TAG+"][FMTuner] Airplane Mode! - turnOff()");
			// The ON broadcast has already been sent before this turn-off.
			turnOff();
		} else {
			updateNotification();
			// A prescan leaves audio muted until its final tune completes. Otherwise audio and
			// volume polling start now.
			if (isNeedScan()) {
				TunerInfo.IsPrescanning = true;
				scan();	
			} else {
				TunerInfo.IsPrescanning = false;
				initAudioFunction();
			}
		}
	}

	/**
	 * Polling starts first, then the audio path is enabled. startVolumePolling returns at once if
	 * a poller already exists.
	 */
	private void initAudioFunction() {
		FMLog.d(TAG, "["+TAG+"] initAudioFunction() - IsPrescanning("+TunerInfo.IsPrescanning+") startVolumePolling()");
		startVolumePolling();
		FMLog.d(TAG, "["+TAG+"] initAudioFunction() - mAudioPath("+TunerInfo.AudioPath+")");
		FMLog.d(TAG, "["+TAG+"] initAudioFunction() - IsPrescanning("+TunerInfo.IsPrescanning+") switchAudioPath()");
		enableAudioPath();
	}

	private void enableAudioPath() {
		FMLog.d(TAG, "["+TAG+"][AudioHardware] enableAudioPath("+TunerInfo.AudioPath+")");
		// A disabled path is replaced by the headset path, so enabling never re-sends the disabled
		// route.
		if (TunerInfo.AudioPath == FMDef.AUDIO_PATH_DISABLE) {
			TunerInfo.AudioPath = FMDef.AUDIO_PATH_HEADSET;
		}
		FMUtils.setAudioPath(TunerInfo.AudioPath);
	}

	/**
	 * TunerInfo.AudioPath is left unchanged, so enableAudioPath can restore the route that was in
	 * use before the scan.
	 */
	private void disableAudioPath() {
		FMLog.d(TAG, "["+TAG+"][AudioHardware] disableAudioPath("+TunerInfo.AudioPath+")");
		FMUtils.setAudioPath(FMDef.AUDIO_PATH_DISABLE);
	}

	/**
	 * Asks for a scan only when auto prescan is on, the frequency is at or below the band start,
	 * and the reloaded adapter holds no presets. mAdapter must already exist, so initPresetAdapter
	 * has to run first.
	 */
	private boolean isNeedScan() {
		boolean b = false;
		if (!TunerInfo.AutoPrescanEnabled) {
			b = false;
		} else if (TunerInfo.Freq > FMDef.FREQUENCE_START) {
			b = false;
		} else {
			mAdapter.restore(true);
			b = mAdapter.getPresetsNumber() > 0 ? false : true;
		}
		return b;
	}

	@Override
	public void onTurningOn(int freq) {
		FMLog.d(TAG, "["+TAG+"] onTurningOn() - mAudioPath("+TunerInfo.AudioPath+")");
		broadcastState(FMDef.STATE_TURNING_ON);
	}

	/**
	 * CMD_THREAD_QUIT goes to the old handler before the reference is dropped. A later turnOn then
	 * starts a new handler thread.
	 */
	@Override
	public void onTurnOff() {
		// Only the RDS and title are cleared. Freq is kept, so the next turnOn can reuse it.
		TunerInfo.Rds = "";
		TunerInfo.Title = "";
		FMLog.d(TAG, "["+TAG+"] @@@@ onTurnOff() - mAudioPath("+TunerInfo.AudioPath+")");
		if (mFMTunerHandler != null) {
			mFMTunerHandler.sendEmptyMessage(FMDef.CMD_THREAD_QUIT);
			mFMTunerHandler = null;
		}
		// Stops the poller and broadcasts OFF. It also cancels the notification and releases the
		// media provider so that the next save acquires it again.
		stopVolumePolling();
		broadcastState(FMDef.STATE_OFF);
		cancelNotification();
		if (mMediaProvider != null) {
			mContext.getContentResolver().releaseProvider(mMediaProvider);
			mMediaProvider = null;
		}
	}

	@Override
	public void onTurningOff() {
		FMLog.d(TAG, "["+TAG+"] onTurningOff() - mAudioPath("+TunerInfo.AudioPath+")");
		// The notification is cancelled before the TURNING_OFF broadcast goes out.
		cancelNotification();
		broadcastState(FMDef.STATE_TURNING_OFF);
	}

	/**
	 * Leaves RawRssi unchanged, unlike onSignalUpdate.
	 */
	public void onSignalChanged(int rssi) {
		TunerInfo.Rssi = rssi;
		FMLog.d(TAG, "["+TAG+"] onSignalChanged("+rssi+")");
		broadcastCmdState(FMDef.CMD_STATE_RSSI_UPDATE);
	}

	public void onSignalUpdate(int rssi, int rawRssi) {
		TunerInfo.Rssi = rssi;
		TunerInfo.RawRssi = rawRssi;
		FMLog.d(TAG, "["+TAG+"] onSignalChanged("+rssi+","+rawRssi+")");
		broadcastCmdState(FMDef.CMD_STATE_RSSI_UPDATE);
	}

	/**
	 * Persists the whole now-playing snapshot along with the new RDS text. Unlike
	 * onRdsDataChanged, it does not fill a blank title.
	 */
	public void onRdsUpdated(int rdsDataType, int rdsIndex, String rdsText) {
		FMLog.d(TAG, "["+TAG+"] onRdsUpdated("+rdsDataType+", "+rdsIndex+", "+rdsText+")");
		TunerInfo.Rds = rdsText;
		FMUtils.saveNowPlaying(getNowPreset());
		broadcastCmdState(FMDef.CMD_STATE_RDS_UPDATE);
	}

	@Override
	public void onSeekingUp() {
		FMLog.d(TAG, "["+TAG+"] onSeekingUp()");
		broadcastCmdState(FMDef.CMD_STATE_SEEKING_UP);
	}

	@Override
	public void onSeekUpComplete(int freq) {
		// The new frequency may not match a saved preset, so the preset identity and texts are
		// cleared first.
		TunerInfo.PresetId = -1;
		TunerInfo.Freq = freq;
		TunerInfo.Rds = "";
		TunerInfo.Title = "";
		// During a scan the title lookup and the now-playing save are skipped, so intermediate
		// stations do not overwrite now-playing.
		if ( !TunerInfo.IsScanning ) {
			syncPresetTitle(TunerInfo.Freq);
			FMLog.d(TAG, "["+TAG+"][FMTuner] onSeekUpComplete updateNotification()");
			FMUtils.saveNowPlaying(getNowPreset());
		}
		updateNotification();
		FMLog.d(TAG, "["+TAG+"][FMTuner] onSeekUpComplete("+freq+")");
		broadcastCmdState(FMDef.CMD_STATE_SEEK_UP_COMPLETE);
		if (TunerInfo.IsScanning) {
			// On the first step the value is set to freq, so the wrap test compares freq with
			// itself and fails.
			if (mPrevScannedFreq == 0) {
				mPrevScannedFreq = freq;
			}
			// Seek wrapped around the band: the scan is finished
			if (mPrevScannedFreq > freq) {
				mPrevScannedFreq = 0;
				stopScan();
				startSaveScannedPresets();
			} else if (freq >= FMDef.FREQUENCE_END) {	
				if ( mFMTunerHandler != null && !mFMTunerHandler.isWeakSignal()) {
					Preset preset = new Preset();
					preset.freq = FMDef.FREQUENCE_END;
					addPreset(preset);
				}
				mPrevScannedFreq = 0;
				stopScan();
				startSaveScannedPresets();
			} else {
				mPrevScannedFreq = freq;
				Preset preset = new Preset();
				preset.freq = freq;
				addPreset(preset);
				FMLog.d(TAG, "["+TAG+"][FMTuner] add " + mPresetVec.size() + " preset("+freq+")");
				seekUp();
			}
		} else if (TunerInfo.IsStopScanning) {
			Preset preset = new Preset();
			preset.freq = freq;
			addPreset(preset);
			FMLog.e(TAG, "["+TAG+"][FMTuner] IsStopScanning!!");
			TunerInfo.IsScanning = false;
			startSaveScannedPresets();
		}
	}

	/**
	 * Snapshots TunerInfo into a new Preset. RawRssi is not copied.
	 */
	public static Preset getNowPreset() {
		Preset preset = new Preset();
		preset.freq = TunerInfo.Freq;
		preset.rowId = TunerInfo.PresetId;
		preset.title = TunerInfo.Title; 
		preset.rds = TunerInfo.Rds;
		preset.rssi = TunerInfo.Rssi;
		return preset;
	}

	/**
	 * Both notification calls go through the class loaded by getFMBtsUtils.
	 */
	private void updateNotification() {
		getFMBtsUtils().updateNotification(mContext, getNowPreset());
	}

	private void cancelNotification() {
		getFMBtsUtils().cancelNotification(mContext);
	}
	
	/**
	 * Linear search by frequency that skips null entries.
	 */
	private boolean freqExists(int freq) {
		if (mPresetVec != null) {
			int size = mPresetVec.size();
			for (int i=0; i<size; i++) {
				Preset preset = mPresetVec.get(i);
				if (preset != null) {
					if (preset.freq == freq) {
						return true;
					}
				}
			}
			return false;
		} else
			return false;
	}

	/**
	 * Keeps the first occurrence of each frequency in scan order, so index 0 is the preset whose
	 * id becomes FirstPresetId.
	 */
	private void addPreset(Preset preset) {
		if (mPresetVec == null)
			mPresetVec = new Vector<Preset>();
		if (freqExists(preset.freq)) {
			FMLog.d(TAG, "["+TAG+"] addPreset(" + preset.freq + ") exist!");
		} else {
			mPresetVec.add(preset);
			FMLog.d(TAG, "["+TAG+"] addPreset(" + preset.freq + ") successfully");
		}
	}

	@Override
	public void onSeekingDown() {
		FMLog.d(TAG, "["+TAG+"] onSeekingDown()");
		broadcastCmdState(FMDef.CMD_STATE_SEEKING_DOWN);
	}

	@Override
	public void onSeekDownComplete(int freq) {
		TunerInfo.PresetId = -1;
		TunerInfo.Freq = freq;
		TunerInfo.Rds = "";
		TunerInfo.Title = "";
		syncPresetTitle(TunerInfo.Freq);
		FMLog.d(TAG, "["+TAG+"][FMTuner] onSeekDownComplete - updateNotification()");
		updateNotification();
		FMLog.d(TAG, "["+TAG+"] onSeekDownComplete()");
		broadcastCmdState(FMDef.CMD_STATE_SEEK_DOWN_COMPLETE);
	}

	@Override
	public void onTuning(int freq) {
		// Stored before completion so that the getters already show the target frequency while
		// tuning.
		TunerInfo.Freq = freq;
		FMLog.d(TAG, "["+TAG+"] onTuning("+freq+")");
		broadcastCmdState(FMDef.CMD_STATE_TUNING); 
	}

	@Override
	public void onTuneComplete(int freq) {
		TunerInfo.Freq = freq;	
		// A tune that was not requested loses the old preset identity and takes a title looked up
		// from the presets.
		if (! IsRequestTune) {
			TunerInfo.PresetId = -1;
			TunerInfo.Rds = "";
			TunerInfo.Title = "";
			syncPresetTitle(TunerInfo.Freq);			
		}		
		IsRequestTune = false;
		FMUtils.saveNowPlaying(getNowPreset());	
		FMLog.d(TAG, "["+TAG+"][FMTuner] onTuneCompleted(" + freq 
				+ ") isStopScanning(" + TunerInfo.IsStopScanning 
				+ ") isScanning(" + isScanning() + ") IsPrescanning("+ TunerInfo.IsPrescanning +")");
		broadcastCmdState(FMDef.CMD_STATE_TUNE_COMPLETE);
		FMLog.d(TAG, "["+TAG+"][FMTuner] onTuneComplete - updateNotification()");
		updateNotification();
		if (TunerInfo.IsScanning) {
			seekUp();
		} else if (TunerInfo.IsPrescanning || TunerInfo.IsStopScanning) {
			if (TunerInfo.IsPrescanning)
				TunerInfo.IsPrescanning = false;
			if (TunerInfo.IsStopScanning)
				TunerInfo.IsStopScanning = false;
			initAudioFunction();
		}
	}

	/**
	 * Overwrites Title only when presets exist and one has a non-blank title at freq. Otherwise
	 * the caller's value is kept.
	 */
	private void syncPresetTitle(int freq) {
		if (mAdapter == null || mAdapter.getPresetsNumber() == 0) {
		} else {
			String title = mAdapter.getFrequencyTitle(freq);
			FMLog.d(TAG, "["+TAG+"] syncPresetTitle("+freq+").Title("+title+")");
			if (title != null && title.trim().length() > 0) {
				TunerInfo.Title = title;
			}
		}
	}	

	/**
	 * Broadcasts the same code as onSetVolumeComplete without storing any volume.
	 */
	public void onVolumeChanged() {
		FMLog.d(TAG, "["+TAG+"] onVolumeChanged");
		broadcastCmdState(FMDef.CMD_STATE_VOLUME_COMPLETE);
	}

	public void onRemoteTuneComplete(int freq) {
	}

	public void onAFChanged(int afMode) {
	}

	@Override
	public void onSetMonoComplete() {
		TunerInfo.AudioMode = FMDef.AUDIO_MODE_MONO;
		FMLog.d(TAG, "["+TAG+"] onSetMonoComplete()");
		broadcastCmdState(FMDef.CMD_STATE_MONO_COMPLETE);
	}

	@Override
	public void onSetStereoComplete() {
		TunerInfo.AudioMode = FMDef.AUDIO_MODE_STEREO;
		FMLog.d(TAG, "["+TAG+"] onSetStereoComplete()");
		broadcastCmdState(FMDef.CMD_STATE_STEREO_COMPLETE);
	}

	@Override
	public void onSetHeadsetOutComplete() {
		TunerInfo.AudioPath = FMDef.AUDIO_PATH_HEADSET;
		FMLog.d(TAG, "["+TAG+"] onSetHeadsetOutComplete()");
		broadcastCmdState(FMDef.CMD_STATE_HEADSET_OUT_COMPLETE);
	}

	@Override
	public void onSetSpeakerOutComplete() {
		TunerInfo.AudioPath = FMDef.AUDIO_PATH_SPEAKER;
		FMLog.d(TAG, "["+TAG+"] onSetSpeakerOutComplete()");
		broadcastCmdState(FMDef.CMD_STATE_SPEAKER_OUT_COMPLETE);
	}

	@Override
	public void onSetMuteComplete() {
		TunerInfo.IsMute = true;
		FMLog.d(TAG, "["+TAG+"] onSetMuteComplete()");
		broadcastCmdState(FMDef.CMD_STATE_MUTE_COMPLETE);
	}

	public void onSetUnmuteComplete() {
		TunerInfo.IsMute = false;
		FMLog.d(TAG, "["+TAG+"] onSetUnmuteComplete()");
		broadcastCmdState(FMDef.CMD_STATE_UNMUTE_COMPLETE);
	}

	public void onWorldRegionChanged(int worldRegion) {
	}

	@Override
	public void onRdsDataChanged(String rds) {
		TunerInfo.Rds = rds;
		FMLog.d(TAG, "["+TAG+"] onRdsDataChanged("+TunerInfo.Rds+")");
		if (TunerInfo.Title == null || TunerInfo.Title.trim().length() == 0) {
			TunerInfo.Title = rds;
		}
		FMLog.d(TAG, "["+TAG+"][FMTuner] onRdsDataChanged - updateNotification()");
		updateNotification();
		saveRds(TunerInfo.Freq, rds);
		broadcastCmdState(FMDef.CMD_STATE_RDS_UPDATE);
	}

	@Override
	public void onRssiChanged(int rssi, int rawRssi) {
		TunerInfo.Rssi = rssi;
		TunerInfo.RawRssi = rawRssi;
		FMLog.d(TAG, "["+TAG+"] onRssiChanged("+TunerInfo.Rssi+", "+TunerInfo.RawRssi+")");
		broadcastCmdState(FMDef.CMD_STATE_RSSI_UPDATE);
	}

	@Override
	public void onSetBandComplete(int band) {
		TunerInfo.Band = band;
		FMLog.d(TAG, "["+TAG+"] onSetBandComplete(" + TunerInfo.Band + ")");
		broadcastCmdState(FMDef.CMD_STATE_BAND_COMPLETE);
	}

	@Override
	public void onSetRdsOffComplete() {
		// Clears mIsNeedRdsOff together with the flag, ending the pending off request.
		TunerInfo.IsRdsOn = false;
		mIsNeedRdsOff = false;
		FMLog.d(TAG, "["+TAG+"] onSetRdsOffComplete(" + TunerInfo.IsRdsOn + ")");
		broadcastCmdState(FMDef.CMD_STATE_RDS_OFF_COMPLETE);
	}

	@Override
	public void onSetRdsOnComplete() {
		TunerInfo.IsRdsOn = true;
		FMLog.d(TAG, "["+TAG+"] onSetRdsOnComplete(" + TunerInfo.IsRdsOn + ")");
		broadcastCmdState(FMDef.CMD_STATE_RDS_ON_COMPLETE);
	}

	@Override
	public void onSetRssiOffComplete() {
		FMLog.d(TAG, "["+TAG+"][FMTuner] onSetRssiOffComplete(" + isRssiOn() + ")");
		broadcastCmdState(FMDef.CMD_STATE_RSSI_OFF_COMPLETE);
	}

	@Override
	public void onSetRssiOnComplete() {
		FMLog.d(TAG, "["+TAG+"][FMTuner] onSetRssiOnComplete(" + isRssiOn() + ")");
		broadcastCmdState(FMDef.CMD_STATE_RSSI_ON_COMPLETE);
	}

	@Override
	public void onSetUnMuteComplete() {
		TunerInfo.IsMute = false;
		FMLog.d(TAG, "["+TAG+"] onSetUnMuteComplete(" + TunerInfo.IsMute + ")");
		broadcastCmdState(FMDef.CMD_STATE_UNMUTE_COMPLETE);
	}

	@Override
	public void onSettingBand(int band) {
		FMLog.d(TAG, "["+TAG+"] onSettingBand(" + TunerInfo.Band + ")");
		broadcastCmdState(FMDef.CMD_STATE_BAND_SETTING);
	}

	@Override
	public void onSettingHeadsetOut() {
		FMLog.d(TAG, "["+TAG+"] onSettingHeadsetOut(" +TunerInfo.AudioPath + ")");
		broadcastCmdState(FMDef.CMD_STATE_HEADSET_OUT_SETTING);
	}

	@Override
	public void onSettingMono() {
		FMLog.d(TAG, "["+TAG+"] onSettingMono(" +TunerInfo.AudioMode + ")");
		broadcastCmdState(FMDef.CMD_STATE_MONO_SETTING);
	}

	@Override
	public void onSettingMute() {
		FMLog.d(TAG, "["+TAG+"] onSettingMute(" +TunerInfo.IsMute + ")");
		broadcastCmdState(FMDef.CMD_STATE_MUTE_SETTING);
	}

	@Override
	public void onSettingRdsOff() {
		FMLog.d(TAG, "["+TAG+"] onSettingRdsOff(" +TunerInfo.IsRdsOn + ")");
		broadcastCmdState(FMDef.CMD_STATE_RDS_OFF_SETTING);
	}

	@Override
	public void onSettingRdsOn() {
		FMLog.d(TAG, "["+TAG+"] onSettingRdsOn(" +TunerInfo.IsRdsOn + ")");
		broadcastCmdState(FMDef.CMD_STATE_RDS_ON_SETTING);
	}

	@Override
	public void onSettingRssiOff() {
		FMLog.d(TAG, "["+TAG+"] onSettingRssiOff(" +isRssiOn() + ")");
		broadcastCmdState(FMDef.CMD_STATE_RSSI_OFF_SETTING);
	}

	@Override
	public void onSettingRssiOn() {
		FMLog.d(TAG, "["+TAG+"] onSettingRssiOn(" +isRssiOn() + ")");
		broadcastCmdState(FMDef.CMD_STATE_RSSI_ON_SETTING);
	}

	@Override
	public void onSettingSpeakerOut() {
		FMLog.d(TAG, "["+TAG+"] onSettingSpeakerOut(" +TunerInfo.AudioPath + ")");
		broadcastCmdState(FMDef.CMD_STATE_SPEAKER_OUT_SETTING);
	}

	@Override
	public void onSettingStereo() {
		FMLog.d(TAG, "["+TAG+"] onSettingStereo(" +TunerInfo.AudioMode + ")");
		broadcastCmdState(FMDef.CMD_STATE_STEREO_SETTING);
	}

	@Override
	public void onSettingUnMute() {
		FMLog.d(TAG, "["+TAG+"] onSettingUnMute(" +TunerInfo.IsMute + ")");
		broadcastCmdState(FMDef.CMD_STATE_UNMUTE_SETTING);
	}

	@Override
	public void onSettingVolume(int volume) {
		FMLog.d(TAG, "["+TAG+"] onSettingVolume(" +TunerInfo.IsMute + ")");
		broadcastCmdState(FMDef.CMD_STATE_VOLUME_SETTING);
	}

	@Override
	public void onSetVolumeComplete(int volume) {
		TunerInfo.Volume = volume;
		broadcastCmdState(FMDef.CMD_STATE_VOLUME_COMPLETE);
	}

	@Override
	public void onVolumeChanged(int volume) {
	}

	@Override
	public void onFrequencyChanged(int freq) {
	}

	/**
	 * Deletes the audio node when the same command has been pending for 10 seconds.
	 */
	private void checkTunerCmdStatus4AudioStream() {
		int cmdState = getCmdState();
		// READY ends any timing. A stuck command is timed only while the state is not READY.
		if (cmdState == FMDef.CMD_READY) {
			mPrevCmdStatus = cmdState;
			mPreCmdSameTimeStamp = -1;
		} else {
			long now = System.currentTimeMillis();
			// The first non-ready sighting starts the clock.
			if (mPreCmdSameTimeStamp == -1) {
				mPrevCmdStatus = cmdState;
				mPreCmdSameTimeStamp = now;
			}
			if (cmdState == mPrevCmdStatus) {
				// Example: polled every 500 ms, a state unchanged from t=0 deletes the file at
				// t=10000. Resetting the timestamp repeats the deletion about every 10 s while the
				// state stays stuck.
				if (now - mPreCmdSameTimeStamp >= 10000) {
					FMUtils.deleteFile(FMDef.PATH_FM_AUDIO_STREAM_FLAG);
					mPreCmdSameTimeStamp = -1;
					FMLog.d(TAG, "["+TAG+"] checkTunerCmdStatus4AudioStream() - Delete 'audio_file' Wait for CMD("+cmdState+") Back!");
				}
			} else {
				// A different non-ready state restarts timing, but only from the next poll, where
				// the timestamp is -1.
				mPrevCmdStatus = cmdState;
				mPreCmdSameTimeStamp = -1;
			}
		}
	}

	/**
	 * Creates a looper thread whose handler sends its first poll immediately. mVolumeHandler is
	 * assigned on that new thread, not before this method returns.
	 */
	public void startVolumePolling() {
		FMLog.e(TAG, "["+TAG+"] startVolumePolling()!");
		if (mVolumeHandler != null) {
			FMLog.e(TAG, "["+TAG+"] startVolumePolling() return! not null!");
		} else {
			Thread runner = new Thread() {
	        	public void run() {
	        		FMLog.d(TAG, " VolumeHandler Thread entered");
	        		Looper.prepare();
	        		mVolumeHandler = new VolumeHandler();
	        		mVolumeStopPooling = false;
	        		mVolumeHandler.sendEmptyMessage(VolumeHandler.WHAT_GET_VOLUME);
	        		FMLog.d(TAG, " VolumeHandler Thread is looping");
	        		Looper.loop();
	        		FMLog.d(TAG, " VolumeHandler Thread is quited");
	        		// Cleared after the looper quits, so a later startVolumePolling can create a
	        		// new poller.
	        		mVolumeHandler = null;
	        	};
	        };
	        runner.start();
		}
		
        
	}
	
	
	/**
	 * The stop flag is set first so that a poll already running will not reschedule. Pending polls
	 * are then removed and the quit message is queued.
	 */
	private void stopVolumePolling() {
        FMLog.e(TAG, "["+TAG+"] stopVolumePolling()!");
        if (mVolumeHandler != null) {
	        mVolume = -1;
			mVolumeStopPooling = true;
			mVolumeHandler.removeMessages(VolumeHandler.WHAT_GET_VOLUME);
			mVolumeHandler.sendEmptyMessage(VolumeHandler.WHAT_QUIT);
        }
    }
	
	/**
	 * Polls the music stream volume and keeps RSSI/RDS in line with the service binding.
	 */
	private class VolumeHandler extends Handler {
		public final static int WHAT_GET_VOLUME = 1;
		public final static int WHAT_QUIT = 2;
		/**
		 * Delay in milliseconds between volume polls.
		 */
		public static final long VOLUME_INTERVAL = 500;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_GET_VOLUME:
				// Runs on every poll, even when the tuner is busy or scanning.
				checkTunerCmdStatus4AudioStream();
				
				// Polls that land on a pending command or a scan send nothing and only log.
				if (getCmdState() == FMDef.CMD_READY && ! TunerInfo.IsScanning) {
					AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
					int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
					// A volume change takes priority. RSSI and RDS sync waits for a poll where the
					// volume is unchanged, so the first poll after turn-on sends the volume and
					// the next one syncs.
					if (mVolume != volume) {
						mVolume = volume;
						// Volume setting
						setVolume(mVolume);
					} else {
						// RSSI setting
						if (TunerInfo.IsServiceBinded) {
							if (! isRssiOn()) {
								FMLog.d(TAG, "["+TAG+"][FMTuner] VolumeHandler setRssiOn()");
								setRssiOn();
							}
						}
						if (! TunerInfo.IsServiceBinded) {
							if (isRssiOn()) {
								FMLog.d(TAG, "["+TAG+"][FMTuner] VolumeHandler setRssiOff()");
								setRssiOff();
							}
						}
						// RDS setting
						if (TunerInfo.IsServiceBinded) {
							if (! isRdsOn()) {
								FMLog.d(TAG, "["+TAG+"][FMTuner] VolumeHandler setRdsOn()");
								setRdsOn();
							}
						}
						if (! TunerInfo.IsServiceBinded) {
							if (isRdsOn()) {
								FMLog.d(TAG, "["+TAG+"][FMTuner] VolumeHandler setRdsOff()");
								setRdsOff();
							}
						}
					}
				} else {
					FMLog.d(TAG, "["+TAG+"] Cannot setVolume(" + mVolume + ") illegalState! mState("+getState()+") mCmdState("+getCmdState()+") IsScanning("+TunerInfo.IsScanning+")");
				}
				// Reschedules itself every VOLUME_INTERVAL until stopVolumePolling sets the flag.
				if (mVolumeStopPooling) {
					
				} else {
					sendEmptyMessageDelayed(VolumeHandler.WHAT_GET_VOLUME, VOLUME_INTERVAL);
				}
				break;
					
			case WHAT_QUIT:
				// Quits this thread's own looper, which ends the polling thread's run().
				Looper looper = Looper.myLooper();
				looper.quit();
				mVolume = -1;
				FMLog.d(TAG, "["+TAG+"][FMTuner] VolumeHandler quit");
				break;
			default:
				break;
			
			}
		}
	}

	@Override
	public void onStartScan() {
		FMLog.d(TAG, "["+TAG+"] onStartScan()");
		broadcastCmdState(FMDef.CMD_STATE_SCAN_START);
	}

	@Override
	public void onScanComplete() {
		FMLog.d(TAG, "["+TAG+"] onScanComplete()");
		broadcastCmdState(FMDef.CMD_STATE_SCAN_COMPLETE);

		Preset preset = FMUtils.queryPreset(mContext, FirstPresetId);
		if (preset == null) {
			FMLog.d(TAG, "["+TAG+"] onScanComplete() no FirstPreset!!");
			tune(FMDef.FREQUENCE_START);
		} else {
			FMUtils.saveNowPlaying(preset);
			reloadNowPlaying(mContext);
			tune(preset.freq);
		}
	}

	/**
	 * Returns -1 when there is no adapter or no first preset.
	 */
	public int getFirstPresetId() {
		if (mAdapter == null) 
			return -1;
		Preset preset = mAdapter.getFirstPreset();
		if (preset == null) {
			return -1;
		} else {
			return preset.rowId;
		}
	}

	private IContentProvider getMediaProvider() {
		if (mMediaProvider == null) {
			// Acquired by the "media" authority and held until onTurnOff releases it.
			mMediaProvider = mContext.getContentResolver().acquireProvider("media");
		}
		return mMediaProvider;
	}

	/**
	 * Saves the presets in scan order. The id returned for index 0 becomes FirstPresetId. If that
	 * save throws, FirstPresetId keeps the -1 set by scan().
	 */
	private void savePresetsToDB() {
		if (mPresetVec != null) {
			int length = mPresetVec.size();
			for (int i=0; i<length; i++) {
				Preset preset = mPresetVec.get(i);
				try {
					FMLog.d(TAG, "["+TAG+"] savePresetsToDB ["+ i +"]:" + preset.toString());
					int id = FMUtils.savePresetToDB(getMediaProvider(), preset);
					if (i == 0) {
						FirstPresetId = id;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mAdapter.restore(true);
		}
	}

	/**
	 * Blank RDS is ignored. Each saved preset at freq gets the text, and a blank title is filled
	 * from it as well.
	 */
	private void saveRds(long freq, String rds) {
		FMLog.d(TAG, "["+TAG+"] saveRds():" + rds);
		if (rds == null || rds.trim().length() == 0)
			return;
		try {
			Vector<Preset> presetVec = FMUtils.queryPreset(mContext, freq);
			if (presetVec != null) {
				int size = presetVec.size();
				for (int i=0; i<size; i++) {
					Preset preset = presetVec.get(i);
					preset.rds = rds;
					if (preset.title == null || preset.title.trim().length() == 0) {
						preset.title = rds;
					}
					FMUtils.savePresetToDB(getMediaProvider(), preset);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onHeadsetPlugged() {
		broadcastCmdState(FMDef.CMD_STATE_HEADSET_PLUG);
	}

	@Override
	public void onHeadsetUnPlugged() {
		broadcastCmdState(FMDef.CMD_STATE_HEADSET_UNPLUG);
	}

	/**
	 * Returns a label for turning on or off, or the scanning label while ON with a seek command
	 * pending. Any other state returns null.
	 */
	public String getStateMessage() {
		String msg = null;
		int state = getState();
		switch (state) {
			case FMDef.STATE_TURNING_ON:
				msg = mContext.getResources().getString(R.string.fm_dialog_turning_on_label);
				break;
			case FMDef.STATE_TURNING_OFF:
				msg = mContext.getResources().getString(R.string.fm_label_turning_off);
				break;
			case FMDef.STATE_ON:
				int cmdState = getCmdState();
				switch (cmdState) {
					case FMDef.CMD_SEEK_UP:
					case FMDef.CMD_SEEK_DOWN:
						msg = mContext.getResources().getString(R.string.fm_dialog_scanning);
						break;
					default:
						break;
				}
			default:
				break;
		}
		return msg;
	}

	/**
	 * Takes effect at the next onTurnOn, through isNeedScan.
	 */
	public void setAudoPrescanEnabled(boolean enabled) {
		TunerInfo.AutoPrescanEnabled = enabled;
	}

	public String getHeadsetWarningMessage() {
		return mContext.getResources().getString(R.string.fm_dialog_no_headset_msg);
	}

	@Override
	public void onNopresetScanned() {
		broadcastCmdState(FMDef.CMD_STATE_NONPRESET_SCANNED);
	}

	// Resyncs the current title after the presets have changed
	public void onPresetUpdated(int rowId) {
		FMLog.d(TAG, "["+TAG+"][FMTuner] - syncPresetTitle onPresetUpdated("+rowId+") - I Current RowId(" + TunerInfo.PresetId + ") Freq(" + TunerInfo.Freq + ")");
		// Only rowId -1 triggers a resync; any specific row id is ignored. The title is cleared
		// first so that a removed preset's name does not remain if no title is found.
		if (rowId == -1) {
			if (mAdapter != null) {
				FMLog.d(TAG, "["+TAG+"][FMTuner] - syncPresetTitle onPresetUpdated("+rowId+") - II");
				mAdapter.restore(true);
				TunerInfo.Title = "";
				syncPresetTitle(TunerInfo.Freq);
			}
		}
	}
}
