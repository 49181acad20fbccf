/*
 * Controls an FM receiver obtained from a Bluetooth proxy service and reports each step to a state
 * listener and an event listener. Command methods run on the caller's thread. They check mState
 * (power) and mCmdState (one command at a time), send a request to the receiver and return without
 * waiting. Receiver callbacks copy their values into the static TunerStatus fields and post a
 * message code to a private looper thread, where handleEvent resets mCmdState and notifies the
 * listeners. init() must run before turnOn(), which starts that thread; the first status event
 * reporting the radio on moves to STATE_ON and queues a first tune.
 */
package com.htc.fm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.broadcom.bt.service.fm.FmReceiver;
import com.broadcom.bt.service.fm.IFmReceiverEventHandler;
import com.broadcom.bt.service.framework.BluetoothProxyManager;

public class BroadcomFMTuner implements IFMTuner {
	/**
	 * Message codes posted by FmReceiverEventHandler to EventHandler and switched on in
	 * handleEvent; WHAT_QUIT is negative so it cannot collide with them.
	 */
	private static final int WHAT_QUIT = -1;
	private static final int WHAT_VOLUME = 1;
	private static final int WHAT_AUDIO_MODE = 2;
	private static final int WHAT_AUDIO_PATH = 3;
	private static final int WHAT_LIVE_AUDIO_QUALITY = 4;
	private static final int WHAT_RDS_MODE = 5;
	private static final int WHAT_RDS_DATA = 6;
	private static final int WHAT_STATUS_EVENT = 7;
	private static final int WHAT_SEEK_COMPLETE = 8;
	private static final int WHAT_WORLD_REGION = 9;

	/**
	 * Posted by tuneFirst() so that the first tune runs on the looper thread after the current
	 * status event has been handled.
	 */
	private static final int WHAT_TUNE_FIRST = 10;
	/**
	 * Upper bound for scaleRssi: a reading above it, like a reading of 0, scales to -1, which
	 * isWeakSignal treats as weak.
	 */
	private static final int ScanRSSIThreshold = 0x66;

	private static final int WHAT_EVENT_SIGNAL_CHANGED = 1;
	private static final int WHAT_EVENT_MUTE_CHANGED = 2;
	private static final int WHAT_EVENT_FREQ_CHANGED = 3;
	private static final int WHAT_EVENT_WORLD_CHANGED = 4;
	private static final int WHAT_EVENT_RDS_CHANGED = 5;
	private static final int WHAT_EVENT_RDS_UPDATED = 6;
	private static final int WHAT_EVENT_AF_CHANGED = 7;
	private static final int WHAT_EVENT_AUDIO_MODE_CHANGED = 8;
	private static final int WHAT_EVENT_AUDIO_PATH_CHANGED = 9;
	private static final int WHAT_EVENT_SEEK_COMPLETED = 10;
	private static final int WHAT_EVENT_TUNE_COMPLETED = 11;
	
	private static final int RSSI_STATE_MAX = 80;
	private static final int WHAT_STATUS_TURNING_ON = 2;
	private static final int WHAT_STATUS_TURN_ON = 1;
	private static final int WHAT_STATUS_TURN_OFF = 3;
	private static final int WHAT_STATUS_TURNING_OFF = 4;
	private static final int DEFAULT_FREQUENCY = FMDef.FREQUENCE_START;
	/**
	 * STATE_OFF, STATE_TURNING_ON set by turnOn(), STATE_ON once a status event reports the radio
	 * on, STATE_TURNING_OFF set by turnOff() until a status event reports it off.
	 */
	private int mState = FMDef.STATE_OFF;
	/**
	 * CMD_READY means idle. Every command except tune() during the first tune requires CMD_READY
	 * and stores its own FMDef CMD_* code, checking and storing it under this tuner's lock,
	 * as the looper thread does for the first tune. Only a completion path, or the receiver
	 * refusing the command, resets it, so if a completion never comes, later commands keep being
	 * rejected.
	 */
	private volatile int mCmdState = FMDef.CMD_READY;
	private boolean mIsMute = false;
	private int mAudioMode = 0;
	private int mAudioPath = 0;
	private String TAG = "BroadcomFMTuner";
	private int mWorldRegion = 0;
	/**
	 * Frequency given to turnOn(), in caller units; WHAT_TUNE_FIRST passes it to tune(), which
	 * divides it by 10.
	 */
	private int mFreq = DEFAULT_FREQUENCY;
	/**
	 * Last frequency sent to tuneRadio or reported by a successful seek, kept in receiver units,
	 * which are one tenth of the caller units. A failed seek copies it back into TunerStatus.freq,
	 * and getFreq() returns it as is.
	 */
	private int mPendingFrequency = DEFAULT_FREQUENCY;
	private boolean mPendingMute = false;
	/**
	 * Passed unchanged to setRdsMode by both setRdsOn() and setRdsOff().
	 */
	private int mPendingAfMode = 0;
	/**
	 * Passed to setLiveAudioPolling by both setRssiOn() and setRssiOff().
	 */
	private int mPendingLivePollinterval = 3000;
	private int mPendingFMVolume = 256;
	/**
	 * True when the receiver accepted the last muteAudio call with a return of 0.
	 */
	private boolean muteUpdatePending = false;
	/**
	 * Band 0 selects one turnOnRadio region and any other value selects the other. turnOn()
	 * reloads it from FMUtils.getBand(), so a value stored by setBand() lasts only until the next
	 * turnOn().
	 */
	private int mBand = 0;
	/**
	 * Written by seekUp()/seekDown() before any check, and read by WHAT_SEEK_COMPLETE to choose
	 * between onSeekUpComplete and onSeekDownComplete.
	 */
	boolean mIsSeekUp = true;
	/**
	 * Last mapped volume from the public setVolume, -1 before the first call; it only selects
	 * which log line is written.
	 */
	private int mPrevVolume = -1;
	/**
	 * Path last chosen by setHeadsetOut() or setSpeakerOut(); this class only logs it.
	 */
	private int mPendingAudioPath = AUDIO_PATH_SPEAKER;

	/**
	 * Stays null when init() finds no service. Commands that talk to the receiver test it and
	 * return false, while setMute and the private setVolume then do nothing.
	 */
	private FmReceiver mFmReceiver;
	/**
	 * One callback object made in init(); startEventLoop registers it and stopEventLoop
	 * unregisters it.
	 */
	private FmReceiverEventHandler mFmReceiverEventHandler;
	private Context mContext;
	private OnStateChangedListener mStateChangedListener;
	private OnEventChangedListener mEventChangedListener;

	private void setState(int state) {
		this.mState = state;
	}

	public int getState() {
		return this.mState;
	}

	@Override
	public int getCmdState () {
		return mCmdState ;
	}
	
	private void setCmdState (int cmdStatus) {
		mCmdState = cmdStatus ;
	}

	/**
	 * Reads a static TunerStatus flag, so every instance of this class shares the value; the
	 * looper thread sets it when RDS mode events arrive.
	 */
	public boolean isRdsOn() {
		return TunerStatus.isRdsOn;
	}

	public boolean isRssiOn() {
		return TunerStatus.isRssiOn;
	}

	public boolean isMute() {
		return this.mIsMute;
	}

	public int getAudioMode() {
		return this.mAudioMode;
	}

	public int getAudioPath() {
		return this.mAudioPath;
	}

	@Override
	public void init(Context context) {
		FMLog.d(TAG, "!!!! @@@@ create BroadcomFMTuner instance - start");
		mContext = context;
		mFmReceiverEventHandler = new FmReceiverEventHandler();
		
		this.mFmReceiver = ((FmReceiver)BluetoothProxyManager.getSystemProxy("bluetooth_fm_receiver_service"));
		if (this.mFmReceiver == null) {
		    FMLog.d(TAG, "Fail. Can't get fm service");
		}
		
		FMLog.d(TAG, "!!!! @@@@ create BroadcomFMTuner instance - end");
	}

	@Override
	public boolean setBand(int band) {
		if(mEventChangedListener != null){
			mEventChangedListener.onSettingBand(band);
		}
		mBand = band;
		if(mEventChangedListener != null){
			mEventChangedListener.onSetBandComplete(band);
		}
		return true;
	}

	@Override
	public boolean turnOn(int freq) {
		FMLog.d(TAG, "[FMTuner] CMD turnOn("+freq+")");
		mFreq = freq;
		if (this.mFmReceiver == null)
			return false;
		
		if (mState != FMDef.STATE_OFF) {
			FMLog.e(TAG, "[FMTuner] Cannot turnOn() illegal state(" + mState+ ")");
			return false;
		}

		setState(FMDef.STATE_TURNING_ON);
		// The status handler moves to STATE_ON only when cmd state is CMD_READY, so a command left
		// pending from before must not carry over into this start.
		setCmdState(FMDef.CMD_READY);
		boolean isOk = false;
		if (mStateChangedListener != null)
			mStateChangedListener.onTurningOn(mFreq);
		mBand = FMUtils.getBand();
		
		// Started before turnOnRadio so that the handler exists when the first callbacks arrive;
		// sendEvent drops messages while mEventHandler is null.
		startEventLoop();
		int ret = 0;
		int region = 80 ; 
		if(mBand == 0){
			FMLog.d(TAG, "!!!!! @@@@@ ####### turnOn - mBand("+mBand+") - NA");
			region = 80 ; 
			ret = this.mFmReceiver.turnOnRadio(region);
		}else{
			FMLog.d(TAG, "!!!!! @@@@@ ####### turnOn - mBand("+mBand+") - JP");
			region = 82 ; 
			ret = this.mFmReceiver.turnOnRadio(region);
		}
		if (ret == 0) {
			FMLog.d(TAG, "!!!!! @@@@@ ####### turnOn successfully!!");
			isOk = true;
		} else {
			// Resets to STATE_OFF and stops the loop so turnOn() can be called again. WHAT_QUIT then
			// reports onTurnOff on the loop thread.
			mState = FMDef.STATE_OFF;
			stopEventLoop();
			FMLog.e(TAG, "!!!!! @@@@@ ####### turnOn failed!!");
			isOk = false;
			if (mStateChangedListener != null)
				mStateChangedListener.onTurnOff();
		}

		return isOk;
	}

	@Override
	public boolean turnOff() {
		FMLog.d(TAG, "[FMTuner] CMD turnOff()");
		boolean isOk = false;
		if (this.mFmReceiver == null)
			return false;
		
		if (this.mState != FMDef.STATE_ON) {
			FMLog.e(TAG, "[FMTuner] Cannot turnOff(), illegal state(" + mState+ ")");
			return false;
		}

		int prevState = this.mState;
		this.mState = FMDef.STATE_TURNING_OFF;
		if (this.mStateChangedListener != null) {
			mStateChangedListener.onTurningOff();
		}
		
		int ret = this.mFmReceiver.turnOffRadio();
		if (ret == 0) {
			isOk = true;
			FMLog.d(TAG, "[FM]!!!! @@@@ ####### turnOff successfully!!");
		} else {
			isOk = false;
			this.mState = prevState;
			FMLog.e(TAG, "[FM]!!!! @@@@ ####### turnOff failed!!");
		}
		return isOk;
	}

	@Override
	public boolean tuneFirst() {
		FMLog.d(TAG, "[FMTuner] tuneFirst()");	
		if(mEventHandler == null){
			return false;
		}else{
			setCmdState(FMDef.CMD_TUNING_FIRST);
			mEventHandler.sendEmptyMessage(WHAT_TUNE_FIRST);
		}
		return true;
	}

	@Override
	public synchronized boolean tune(int freq) {
		FMLog.d(TAG, "[FMTuner] CMD tune("+freq+")");	

		if(mFmReceiver == null){
			return false;
		}

		if (mState != FMDef.STATE_ON) {
			FMLog.e(TAG, "[FMTuner] Cannot tune("+mPendingFrequency+
					"), illegal state("+  mState +")");
			return false;
		}
		boolean isOk = false;
		// CMD_TUNING_FIRST is allowed so the first tune posted by tuneFirst() can run while its own command is
		// still pending.
		if(	(mCmdState == FMDef.CMD_TUNING_FIRST) || 
			(mCmdState == FMDef.CMD_READY)) {
			int tuneFreq = freq/10;
			mPendingFrequency = tuneFreq;
			if(mCmdState == FMDef.CMD_TUNING_FIRST){
				FMLog.d(TAG, "[FMTuner] tune("+tuneFreq	+")"+" first time!");
			}
			// CMD_TUNING_FIRST is left unchanged here; only an idle call moves to CMD_TUNE.
			if(mCmdState == FMDef.CMD_READY){
				setCmdState(FMDef.CMD_TUNE);
				FMLog.d(TAG, "[FMTuner] tune("+tuneFreq	+")");
				if(mEventChangedListener != null ){
					mEventChangedListener.onTuning(tuneFreq *10);
				}
			}
			int ret = this.mFmReceiver.tuneRadio(mPendingFrequency);
			if (ret == 0) {
				isOk = true;
				FMLog.d(TAG, "[FMTuner] tune("+mPendingFrequency+") successfully!!");
			} else {
				// A refused tune also returns true. It reports onTuneComplete with the requested
				// frequency times ten and frees the command slot right away.
				isOk = true;
				FMLog.e(TAG, "[FMTuner] tune("+mPendingFrequency+") failed!!");
				if(mEventChangedListener!= null){
					mEventChangedListener.onTuneComplete(mPendingFrequency * 10);
				}
				setCmdState(FMDef.CMD_READY);
			}
			
		}else{
			FMLog.e(TAG, "[FMTuner] Cannot tune("+mPendingFrequency+
					"), illegal cmd state("+  mCmdState +")");
			isOk = false;
		}
		return isOk;
	}

	@Override
	public synchronized boolean seekDown() {
		mIsSeekUp = false;
		FMLog.d(TAG, "[FMTuner] CMD seekDown()");
		boolean isOk = false;
		if (this.mFmReceiver == null)
			return false;
		
		if (mState != FMDef.STATE_ON) {
			FMLog.e(TAG, "Cannot seekDown(), illegal state(" + mState+ ")");
			isOk = false;
		} else if(mCmdState != FMDef.CMD_READY){
			FMLog.e(TAG, "[FMTuner] Cannot seekDown("+mPendingFrequency+
					"), illegal cmd state("+  mCmdState +")");
			isOk = false;
		} else {
			setCmdState(FMDef.CMD_SEEK_DOWN);
			if(mEventChangedListener!= null){
				mEventChangedListener.onSeekingDown();
			}
			
			int ret = this.mFmReceiver.seekStation(0, 105);
			if (ret == 0) {
				isOk = true;
				FMLog.d(TAG, "[FMTuner] seekDown() successfully!!");
			} else {
				FMLog.e(TAG, "[FMTuner] seekDown() failed!!");
				if(mEventChangedListener!= null){
					mEventChangedListener.onSeekDownComplete(mPendingFrequency * 10);
				}
				setCmdState(FMDef.CMD_READY);
				isOk = true;
			}
		}
		return isOk;
	}

	@Override
	public synchronized boolean seekUp() {
		mIsSeekUp = true;
		FMLog.d(TAG, "[FMTuner] CMD seekUp()");
		boolean isOk = false;
		if (this.mFmReceiver == null)
			return false;

		if (mState != FMDef.STATE_ON) {
			FMLog.e(TAG, "Cannot seekUp(), illegal state(" + mState+ ")");
			isOk = false;
		} else if((mCmdState != FMDef.CMD_READY)){
			FMLog.e(TAG, "[FMTuner] Cannot seekUp("+mPendingFrequency+
					"), illegal cmd state("+  mCmdState +")");
			isOk = false;
		} else {
			setCmdState(FMDef.CMD_SEEK_UP);
			if(mEventChangedListener!= null){
				mEventChangedListener.onSeekingUp();
			}
			
			int ret = this.mFmReceiver.seekStation(128, 105);
			if (ret == 0) {
				isOk = true;
				FMLog.d(TAG, "[FMTuner] seekUp() successfully!!");
			} else {
				FMLog.e(TAG, "[FMTuner] seekUp() failed!!");
				if(mEventChangedListener!= null){
					mEventChangedListener.onSeekUpComplete(mPendingFrequency * 10);
				}
				setCmdState(FMDef.CMD_READY);
				isOk = true;
			}
		}
		return isOk;
	}

	@Override
	public int status() {
		return mState;
	}

	@Override
	public int getFreq() {
		return mPendingFrequency;
	}

	@Override
	public synchronized boolean setRdsOn() {
		FMLog.d(TAG, "[FMTuner] CMD setRdsOn() - start, mIsRdsOn("+isRdsOn()+")");
		boolean isOk = false;
		if (isRdsOn()) {
			FMLog.e(TAG, "!!!! @@@@@@@ ##### setRdsOn() - Illegal state RDS ON");
			isOk = false;
		} else if (mCmdState != FMDef.CMD_READY ) {
			FMLog.e(TAG, "[FMTuner] Cannot setRdsOn("+mPendingFrequency+
					"), illegal cmd state("+  mCmdState+")");
			return false;
		} else {
			if (this.mFmReceiver == null)
				return false;
			
			setCmdState(FMDef.CMD_RDS_ON);
			int numOfGroupTypes = 0x7c;
			if (mEventChangedListener != null)
				mEventChangedListener.onSettingRdsOn();
			int ret = this.mFmReceiver.setRdsMode(2, numOfGroupTypes, mPendingAfMode,
					mNfl);
			if (ret == 0) {
				FMLog.d(TAG, "!!!! @@@@@@@ ##### setRdsOn() - successfully!!");
				isOk = true;
			} else {
				FMLog.e(TAG, "!!!! @@@@@@@ ##### setRdsOn() - failed!!");
				setCmdState(FMDef.CMD_READY);
				isOk = false;
			}
		}
		return isOk;
	}

	@Override
	public synchronized boolean setRdsOff() {
		FMLog.d(TAG, "[FMTuner] CMD setRdsOff() - start, mIsRdsOn("+isRdsOn()+")");
		boolean isOk = false;
		if (!isRdsOn()) {
			FMLog.e(TAG, "!!!! @@@@@@@ ##### setRdsOff() - Illegal state RDS Off");
			isOk = false;
		} else if (mCmdState != FMDef.CMD_READY) {
			FMLog.e(TAG, "[FMTuner] Cannot setRdsOff("+mPendingFrequency+
					"), illegal cmd state("+  mCmdState+")");
			return false;
		} else {
			if (this.mFmReceiver == null)
				return false;
			setCmdState(FMDef.CMD_RDS_OFF);
			int numOfGroupTypes = 0x7c;
			if (mEventChangedListener != null)
				mEventChangedListener.onSettingRdsOff();
			int ret = this.mFmReceiver.setRdsMode(0, numOfGroupTypes, mPendingAfMode, mNfl);
			if (ret == 0) {
				FMLog.d(TAG, "!!!! @@@@@@@ ##### setRdsOff() successfully!!");
			} else {
				FMLog.e(TAG, "!!!! @@@@@@@ ##### setRdsOff() failed!!");
				setCmdState(FMDef.CMD_READY);
			}	
			isOk = true;
		}
		return isOk;
	}

	@Override
	public synchronized boolean setRssiOn() {
		FMLog.d(TAG, "[FMTuner] CMD setRssiOn() - mIsRssiOn(" + isRssiOn() + ")");
		boolean isOk = false;
		if (this.mFmReceiver == null)
			return false;

		if ((isRssiOn())) {
			FMLog.e(TAG, "!!!! @@@@@@ ##### setRssiOn() - failed Illegal state mRssiOn("
							+ isRssiOn() + ") mRdsOn(" + isRdsOn() + ")");
			isOk = false;
		} else if (mCmdState != FMDef.CMD_READY ) {
			FMLog.e(TAG, "[FMTuner] Cannot setRssiOn("+mPendingFrequency+
					"), illegal cmd state("+  mCmdState+")");
			return false;
		} else {
			setCmdState(FMDef.CMD_RSSI_ON);
			if (mEventChangedListener != null)
				mEventChangedListener.onSettingRssiOn();
			
			int ret = this.mFmReceiver.setLiveAudioPolling(true, mPendingLivePollinterval);
			if (ret == 0) {
				isOk = true;
			} else {
				isOk = false;
			}
			if (isOk)
				FMLog.d(TAG, "!!!! @@@@@@@ ###### setTunerRssiOn() successfully!!");
			else {
				FMLog.e(TAG, "!!!! @@@@@@@ ###### setTunerRssiOn() failed!!");
				setCmdState(FMDef.CMD_READY);
			}
		}
		return isOk;
	}

	@Override
	public synchronized boolean setRssiOff() {
		FMLog.d(TAG, "[FMTuner] CMD setTunerRssiOff() - start");
		boolean isOk = false;
		if (this.mFmReceiver == null)
			return false;

		if ((!isRssiOn())) {
			FMLog.e(TAG, "!!!! @@@@@@@ ###### setTunerRssiOff() - failed mRssiOn("
					+ isRssiOn() + ")");
			isOk = false;
		} else if(mCmdState != FMDef.CMD_READY){
			FMLog.e(TAG, "[FMTuner] Cannot setRssiOff("+mPendingFrequency+
					"), illegal cmd state("+  mCmdState+")");
			return false;
		} else {
			setCmdState(FMDef.CMD_RSSI_OFF);
			if (mEventChangedListener != null)
				mEventChangedListener.onSettingRssiOff();
			
			int ret = this.mFmReceiver.setLiveAudioPolling(false, mPendingLivePollinterval);
			if (ret == 0) {
				isOk = true;
			} else {
				isOk = false;
			}
			if (!isOk) {
				FMLog.e(TAG, "!!!! @@@@@@@ ###### setTunerRssiOff() failed!!");
				setCmdState(FMDef.CMD_READY);
			} else {
				FMLog.d(TAG, "!!!! @@@@@@@ ###### setTunerRssiOff() successfully!!");
				TunerStatus.isRssiOn = false;
				FMLog.i(TAG,"[FMTuner] CALLBACK onLiveAudioQualityEvent"+ 
							" Rssi("+TunerStatus.rssi + ", " +scaleRssiLinear(TunerStatus.rssi) + ")" + 
							" mIsRssiOn(" +isRssiOn() + ")" );
				setCmdState(FMDef.CMD_READY);
				if(mEventChangedListener != null){
					mEventChangedListener.onSetRssiOffComplete();
				}
			}
			FMLog.d(TAG, "!!!! @@@@@@@ ###### setTunerRssiOff() - end, "
					+ " mRssiOn("+ isRssiOn() + ")" + " mRdsOn("+ isRdsOn() + ")");
			isOk = true;
		}
		return isOk;
	}

	@Override
	public synchronized boolean setMono() {
		FMLog.d(TAG, "[FMTuner] CMD setMono(), mAudioMode(" + mAudioMode + ")");
		boolean isOk = false;
		if (this.mFmReceiver == null)
			return false;

		if(mCmdState != FMDef.CMD_READY){
			FMLog.e(TAG, "[FMTuner] Cannot setMono("+mPendingFrequency+
					"), illegal cmd state("+  mCmdState+")");
			return false;
		}else{
			setCmdState(FMDef.CMD_MONO);
			if(mEventChangedListener != null){
				mEventChangedListener.onSettingMono();
			}
			int ret = this.mFmReceiver.setAudioMode(2);
			if (ret == 0) {
				FMLog.d(TAG, "[FMTuner]set FM Audio mode to STEREO mode successfully!!");
				isOk = true;
			} else {
				FMLog.e(TAG, "[FMTuner] set FM Audio mode to STEREO mode  failed!!");
				setCmdState(FMDef.CMD_READY);
				isOk = false;
			}
		}
		return isOk;
	}

	@Override
	public synchronized boolean setStereo() {
		FMLog.d(TAG, "[FMTuner] CMD setStereo(), mAudioMode(" + mAudioMode
				+ ")");
		boolean isOk = false;
		if (this.mFmReceiver == null)
			return false;

		if(mCmdState != FMDef.CMD_READY){
			FMLog.e(TAG, "[FMTuner] Cannot setStereo("+mPendingFrequency+
					"), illegal cmd state("+  mCmdState+")");
			return false;
		}else{
			setCmdState(FMDef.CMD_STEREO);
			if(mEventChangedListener != null){
				mEventChangedListener.onSettingStereo();
			}
			
			int ret = this.mFmReceiver.setAudioMode(0);
			if (ret == 0) {
				FMLog.d(TAG, "!!!! @@@@ ##### set FM Audio mode to STEREO mode successfully!!");
				isOk = true;
			} else {
				FMLog.e(TAG, "!!!! @@@@ ##### set FM Audio mode to STEREO mode  failed!!");
				setCmdState(FMDef.CMD_READY);
				isOk = false;
			}
		}
		return isOk;
	}

	/**
	 * Stores the requested mute even when a check fails, and reports results only in the log. An
	 * accepted request stays CMD_MUTE until a status event with radioIsOn calls onSetMuteComplete.
	 */
	private synchronized void setMute(boolean mute) {
		this.mPendingMute = mute;
		FMLog.d(TAG, "[FMTuner] setMute(" + mPendingMute + ") - start");
		
		if (this.mFmReceiver != null) {
			// Check state
			if (mState != FMDef.STATE_ON) {
				FMLog.e(TAG, "[FMTuner] Cannot setMute("+mPendingFrequency+
						"), illegal state("+  mState +")");
			}else if(mCmdState != FMDef.CMD_READY){
				FMLog.e(TAG, "[FMTuner] Cannot setMute("+mPendingFrequency+
						"), illegal state("+  mCmdState +")");
			}else{
				setCmdState(FMDef.CMD_MUTE);
				if(mEventChangedListener!= null){
					mEventChangedListener.onSettingMute();
				}
				this.muteUpdatePending = (this.mFmReceiver
						.muteAudio(mPendingMute) == 0);
				if (this.muteUpdatePending) {
					FMLog.d(TAG, "[FMTuner] muteAudio success");
				} else {
					FMLog.e(TAG, "[FMTuner] muteAudio failed");
					setCmdState(FMDef.CMD_READY);
				}
				FMLog.d(TAG, "[FMTuner] muteAudio(" + mPendingMute+ ") - end");
			}
		}

	}

	/**
	 * Repeats the state checks because it is the step that sets CMD_SET_VOLUME. A WHAT_VOLUME
	 * event clears it again. With no receiver nothing is sent and cmd state stays CMD_READY.
	 */
	private synchronized void setVolume(int volume) {
		this.mPendingFMVolume = volume;
		if (this.mFmReceiver != null) {
			Log.d(TAG, "[FMTuner] updateFMVolume (" + mPendingFMVolume+ ")");
			// Check state
			if (mState != FMDef.STATE_ON) {
				FMLog.e(TAG, "[FMTuner] Cannot setVolume(" + mPendingFMVolume+
						"), illegal state("+  mState +")");
			}else if(mCmdState != FMDef.CMD_READY){
				FMLog.e(TAG, "[FMTuner] Cannot setVolume("+mPendingFMVolume+
						"), illegal cmd state("+  mCmdState +")");
			}else{  
				setCmdState(FMDef.CMD_SET_VOLUME);
				if(mEventChangedListener != null){
					mEventChangedListener.onSettingVolume(volume);
				}
				int ret = this.mFmReceiver.setFMVolume(mPendingFMVolume);
				if (ret == 0) {
					Log.d(TAG, "[FMTuner] updateFMVolume ("
							+ mPendingFMVolume + ") successfully");
				} else {
					Log.d(TAG, "[FMTuner] updateFMVolume ("
							+ mPendingFMVolume + ") failed");
					setCmdState(FMDef.CMD_READY);
				}
			}
		}

	}

	@Override
	public synchronized boolean setVolume(int level, double ratio) {
		int vol = volumeMapping(level);
		FMLog
				.v(TAG, "[FMTuner] updateFMVolume setVolume(" + level + ","
						+ ratio + ") - enter");
		FMLog.v(TAG, "[FMTuner] updateFMVolume vol(" + vol
				+ ") - mPrevVolume(" + mPrevVolume + ")");
		if (mState != FMDef.STATE_ON) {
			FMLog.e(TAG, "[FMTuner] Cannot setVolume(" + vol
					+ "), illegal state(" + mState + ")");
			return false;
		} else if (mCmdState != FMDef.CMD_READY) {
			FMLog.e(TAG, "[FMTuner] Cannot setVolume(" + vol
					+ "), illegal cmd state(" + mCmdState + ")");
			return false;
		} else {
			if (vol <= 0) {
				FMLog.v(TAG, "[FMTuner] updateFMVolume setVolume(" + vol
						+ ") - mute");
				setVolume(0);
			} else {
				if (mPrevVolume == 0) {
					FMLog.v(TAG, "[FMTuner] updateFMVolume setVolume(" + vol
							+ ") - unmute");
					setVolume(vol);
				} else {
					FMLog.v(TAG, "[FMTuner] updateFMVolume setVolume(" + vol
							+ ")");
					setVolume(vol);
				}
			}

			mPrevVolume = vol;
			FMLog.v(TAG, "[FMTuner] updateFMVolume setVolume(" + vol
					+ ") - exit");
		}
		return true;
	}

	/**
	 * Any level outside 0..15 maps to 0, which setVolume(int, double) sends as a volume of 0.
	 */
	private int volumeMapping(int level) {
		int vol = 0;
		if (level < 0 || level >= VOLUMES.length) {
			vol = 0;
		} else {
			vol = VOLUMES[level];
		}
		return vol;
	}

	/**
	 * Sixteen volumes indexed by level; each step is roughly 1.4 times the one before, from 0 up
	 * to 240.
	 */
	private static final int[] VOLUMES = { 0, 2, 3, 4, 6, 8, 11, 16, 22, 31,
			43, 61, 86, 121, 170, 240 };

	@Override
	public synchronized boolean setHeadsetOut() {
		boolean isOk = false;
		
		if (mState != FMDef.STATE_ON) {
			FMLog.e(TAG, "[FMTuner] Cannot setHeadsetOut(), illegal state("
					+ mState + ")");
			isOk = false;
		} else if((mCmdState != FMDef.CMD_READY)){
			FMLog.e(TAG, "[FMTuner] Cannot setHeadsetOut(), illegal cmd state("
					+ mCmdState + ")");
			isOk = false;
		}else{
			setCmdState(FMDef.CMD_AUDIO_HEADSET);
			if(mEventChangedListener != null){
				mEventChangedListener.onSettingHeadsetOut();
			}
			
			mPendingAudioPath = AUDIO_PATH_WIRE_HEADSET;
			Log.v(TAG, "Sending audio path (" + mPendingAudioPath + ")");
			Log.d("FMUtils", "[FMTuner] [AudioHardware] setHeadsetOut()");
			FMUtils.setAudioPath(FMDef.AUDIO_PATH_HEADSET);
			setCmdState(FMDef.CMD_READY);
			if(mEventChangedListener != null){
				mEventChangedListener.onSetHeadsetOutComplete();
			}
			
			isOk = true;
		}
		return isOk;
	}

	@Override
	public synchronized boolean setSpeakerOut() {
		boolean isOk = false;
		if (mState != FMDef.STATE_ON) {
			FMLog.e(TAG, "[FMTuner] Cannot setSpeakerOut(), illegal state("
					+ mState + ")");
			isOk = false;
		}else if(mCmdState != FMDef.CMD_READY){
			FMLog.e(TAG, "[FMTuner] Cannot setSpeakerOut(), illegal cmd state("
					+ mCmdState + ")");
			isOk = false;
		}else{
			setCmdState(FMDef.CMD_AUDIO_SPEAKER);
			if(mEventChangedListener != null){
				mEventChangedListener.onSettingSpeakerOut();
			}
			mPendingAudioPath = AUDIO_PATH_SPEAKER;
			Log.v(TAG, "Sending audio path (" + mPendingAudioPath + ")");
			Log.d("FMUtils", "[FMTuner] [AudioHardware] setSpeakerOut()");
			FMUtils.setAudioPath(FMDef.AUDIO_PATH_SPEAKER);
			setCmdState(FMDef.CMD_READY);
			if(mEventChangedListener != null){
				mEventChangedListener.onSetSpeakerOutComplete();
			}
			isOk = true;
		}
		return isOk;
	}
	/**
	 * Written only by the looper thread. Callers read it in startEventLoop and sendEvent, so it is
	 * volatile; it is null before the thread starts and after its loop ends.
	 */
	private volatile EventHandler mEventHandler;
	private int mNfl;


	/**
	 * Does nothing while a handler exists. The receiver callbacks are registered before the thread
	 * starts, and this returns once that thread has made mEventHandler, so no event is dropped.
	 */
	private void startEventLoop() {
		if (mEventHandler == null) {
			if (this.mFmReceiver != null
					&& (this.mFmReceiverEventHandler != null)) {
				this.mFmReceiver
						.registerEventHandler(this.mFmReceiverEventHandler);
			}
			Thread runner = new Thread() {
				public void run() {
					Looper.prepare();
					mEventHandler = new EventHandler();
					Looper.loop();
					// Cleared when Looper.loop() returns after WHAT_QUIT, so that the next
					// turnOn() starts a new thread.
					mEventHandler = null;
				}
			};
			runner.start();
			while (mEventHandler == null && runner.isAlive()) {
				Thread.yield();
			}
		}
	}

	/**
	 * Unregisters first so that no new callbacks are posted. WHAT_QUIT is queued behind any
	 * messages already posted, and the handler then quits the looper and calls onTurnOff. It runs
	 * on the caller's thread from a failed turnOn() and on the looper thread from the status event
	 * that reports the radio off.
	 */
	private void stopEventLoop() {
		if ((this.mFmReceiver != null)
				&& (this.mFmReceiverEventHandler != null)) {
			FMLog.i(TAG, "[FMTuner] unregisterEventHandler()");
			this.mFmReceiver
					.unregisterEventHandler(this.mFmReceiverEventHandler);
		}

		if (this.mEventHandler != null) {
			this.mEventHandler.sendEmptyMessage(WHAT_QUIT);
		}
	}
	
	/**
	 * Drops the message when no looper is running. handleEvent reads TunerStatus when the message
	 * runs, not when it was posted, so it sees whatever the latest callback has written.
	 */
	private void sendEvent(Message msg) {
		if (mEventHandler != null) {
			this.mEventHandler.sendMessage(msg);
		}
	}

	/**
	 * Called by EventHandler with the posted message code. WHAT_QUIT quits the current thread's
	 * looper, so that case relies on running on the looper thread.
	 */
	public void handleEvent(int what) {
		switch (what) {
		// Looper.quit() ends the loop only after this message returns. Because of the
		// fall-through, quitting also frees the command slot and sends onSetVolumeComplete.
		case WHAT_QUIT: {
			FMLog.i(TAG, "[FMTuner] CALLBACK EventHandler Loop");
			Looper looper = Looper.myLooper();
			looper.quit();
			if (mStateChangedListener != null)
				mStateChangedListener.onTurnOff();
			Log.d(TAG, "!!!! @@@@@@@ EventHandler Loop Quit!");
			// falls through
		}
		case WHAT_VOLUME:{
			// Clears the controller's static volume-setting flag before reporting completion.
			FMTunerController.mIsVolumeSetting = false;
			Log.v(TAG, "[FMTuner] CALLBACK onVolumeEvent() status("
					+ TunerStatus.status + ") volume(" + TunerStatus.volume
					+ ") mRssiOn(" + isRssiOn() + ") mRdsOn(" + isRdsOn() + ")");
			setCmdState(FMDef.CMD_READY);
			if(mEventChangedListener != null){
				mEventChangedListener.onSetVolumeComplete(TunerStatus.volume);
			}
			break;
		}
		case WHAT_AUDIO_MODE:{
			FMLog.i(TAG, "[FMTuner] CALLBACK onAudioModeEvent("
					+ TunerStatus.audioMode + ") mRssiOn(" + isRssiOn() + ") mRdsOn(" + isRdsOn() + ")");
			// Cmd state is read before the reset because it is what tells mono from stereo; any
			// other pending command is freed with no callback.
			int cmdState = getCmdState();
			setCmdState(FMDef.CMD_READY);
			if(mEventChangedListener != null){
			    if(cmdState == FMDef.CMD_MONO){
				mEventChangedListener.onSetMonoComplete();
			    }else if(cmdState == FMDef.CMD_STEREO){
				mEventChangedListener.onSetStereoComplete();
			    }
			}
			break;
		}
		case WHAT_AUDIO_PATH:{
			setCmdState(FMDef.CMD_READY);
			FMLog.i(TAG, "[FMTuner] CALLBACK WHAT_AUDIO_PATH");
			break;
		}
		case WHAT_LIVE_AUDIO_QUALITY:
			FMLog.i(TAG,"[FMTuner] onLiveAudioQualityEvent"+ 
					" Rssi("+TunerStatus.rssi + ", " +scaleRssiLinear(TunerStatus.rssi) + ")" + 
					" mIsRssiOn(" +isRdsOn() + ")" + 
					" mIsRdsOn(" + isRdsOn() + ")");   
			// The first reading after setRssiOn() completes that command, and every reading, that
			// one included, is passed on through onRssiChanged.
			if(mCmdState == FMDef.CMD_RSSI_ON){
				TunerStatus.isRssiOn = true;
				FMLog.i(TAG,"[FMTuner] CALLBACK onLiveAudioQualityEvent"+ 
							" Rssi("+TunerStatus.rssi + ", " +scaleRssiLinear(TunerStatus.rssi) + ")" + 
							" mIsRssiOn(" +isRssiOn() + ")" );   
				setCmdState(FMDef.CMD_READY);
				if (mEventChangedListener != null)
					mEventChangedListener.onSetRssiOnComplete();
			}
			if(mCmdState == FMDef.CMD_RSSI_OFF){
				TunerStatus.isRssiOn = false;
				FMLog.i(TAG,"[FMTuner] CALLBACK onLiveAudioQualityEvent"+ 
							" Rssi("+TunerStatus.rssi + ", " +scaleRssiLinear(TunerStatus.rssi) + ")" + 
							" mIsRssiOn(" +isRssiOn() + ")" );   
				setCmdState(FMDef.CMD_READY);
				if (mEventChangedListener != null)
					mEventChangedListener.onSetRssiOffComplete();
			}
			if(mEventChangedListener != null){
				mEventChangedListener.onRssiChanged(scaleRssi(TunerStatus.rssi), TunerStatus.rssi);
			}
			
			break;
		case WHAT_RDS_MODE:
			// Only mode 0 clears and mode 1 sets isRdsOn; modes 2 and 3 are only logged. The
			// listener then gets whichever complete callback matches the resulting flag.
			if (TunerStatus.rdsMode == 0) {
				FMLog.d(TAG, "!!!! @@@@@@ ###### onRdsModeEvent() RDS_MODE_OFF");
				TunerStatus.isRdsOn = false;
			}
			if (TunerStatus.rdsMode == 3) {
				FMLog.d(TAG, "!!!! @@@@@@ ###### onRdsModeEvent() RDS_MODE_RBDS_ON");
			}
			if (TunerStatus.rdsMode == 2) {
				FMLog.d(TAG, "!!!! @@@@@@ ###### onRdsModeEvent() RDS_MODE_RDS_ON");
			}
			if (TunerStatus.rdsMode == 1) {
				FMLog.d(TAG, "!!!! @@@@@@ ###### onRdsModeEvent() RDS_MODE_DEFAULT_ON");
				TunerStatus.isRdsOn = true;
			}
			setCmdState(FMDef.CMD_READY);
			FMLog.i(TAG, "[FMTuner] CALLBACK onRdsModeEvent("
					+ TunerStatus.rdsMode + ", "
					+ TunerStatus.alternateFreqHopEnabled + ") mRssiOn("+isRssiOn() + ") mRdsOn(" + isRdsOn() + ")");
			if(mEventChangedListener != null){
				if(isRdsOn()){
					mEventChangedListener.onSetRdsOnComplete();
				}else{
					mEventChangedListener.onSetRdsOffComplete();
				}
			}
			break;
		case WHAT_RDS_DATA:
			FMLog.i(TAG," CALLBACK onRdsDataEvent(" 
					+ TunerStatus.rdsDataType + ", " 
					+ TunerStatus.rdsIndex + ", "
					+ TunerStatus.rdsText + ")"
					);
			
			// Only data type 7 with non-null text is trimmed, stored through FMUtils.setRds and
			// passed to the listener; other RDS data is only logged.
			if ((TunerStatus.rdsDataType == 7)
					&& (TunerStatus.rdsText != null)) {
				TunerStatus.rdsText = TunerStatus.rdsText.trim();
				FMUtils.setRds(TunerStatus.rdsText);
				if(mEventChangedListener!= null){
					mEventChangedListener.onRdsDataChanged(TunerStatus.rdsText);
				}
			}
			break;
		case WHAT_STATUS_EVENT:
			FMLog.i(TAG, "[FMTuner] CALLBACK onStatusEvent() " + "radioIsOn("
					+ TunerStatus.radioIsOn + ")" + " status(" + mState + ")"
					+ " CmdStatus(" + mCmdState + ")");
			FMLog.d(TAG, "!!!! @@@@@@ ###### onStatusEvent() "+" mRdsOn("+ isRdsOn() + ")" + " mRssiOn(" +isRssiOn()  + ")");
			FMLog.d(TAG, "!!!! @@@@ ###### freq(" + TunerStatus.freq + ")");
			FMLog.d(TAG, "!!!! @@@@ ###### rssi(" + TunerStatus.rssi + ")");
			FMLog.d(TAG, "!!!! @@@@ ###### radioIsOn(" + TunerStatus.radioIsOn	+ ")");
			FMLog.d(TAG, "!!!! @@@@ ###### rdsProgramType(" + TunerStatus.rdsProgramType + ")");
			FMLog.d(TAG, "!!!! @@@@ ###### rdsProgramService(" + TunerStatus.rdsProgramService + ")");
			FMLog.d(TAG, "!!!! @@@@ ###### rdsRadioText(" + TunerStatus.rdsRadioText + ")");
			FMLog.d(TAG, "!!!! @@@@ ###### rdsProgramTypeName(" + TunerStatus.rdsProgramTypeName + ")");
			FMLog.d(TAG, "!!!! @@@@ ###### isMute(" + TunerStatus.isMute + ")");
			
			// Holding the tuner's lock makes the move to STATE_ON and the switch to
			// CMD_TUNING_FIRST a single step for the synchronized commands, so none of them can
			// start in between. If another command is pending, the radio stays STATE_TURNING_ON.
			// The break skips the rest of this case, including the trim below.
			if (TunerStatus.radioIsOn) {
				if (mState == FMDef.STATE_TURNING_ON) {
					synchronized (this) {
						if (mCmdState == FMDef.CMD_READY) {
							FMLog.d(TAG, "[FMTuner] onStatusEvent() - FMDef.STATE_ON");
							setState(FMDef.STATE_ON);
							tuneFirst();
						}
					}
					break;
				}else if (mState == FMDef.STATE_ON) {
					if (mCmdState == FMDef.CMD_RSSI_ON) {
						TunerStatus.isRssiOn = true;
						FMLog.w(TAG,"[FMTuner] CALLBACK onStatusEvent()"+ " But CMD is CMD_STATUS_SET_RSSI_ON"+
							" Rssi("+TunerStatus.rssi + ", " +scaleRssiLinear(TunerStatus.rssi) + ")" + 
							" mIsRssiOn(" +isRssiOn() + ")" ); 
						setCmdState(FMDef.CMD_READY);
						if (mEventChangedListener != null)
							mEventChangedListener.onSetRssiOnComplete();
						break;
					}
				}
			} else {
				// Finishes turnOff(): it clears the shared RDS and RSSI flags, and it stops the
				// loop, and with it the onTurnOff report, only when a state listener is set.
				if (mState == FMDef.STATE_TURNING_OFF) {
					FMLog.d(TAG, "[FMTuner] onStatusEvent - FMDef.STATE_OFF");
					setState(FMDef.STATE_OFF);
					TunerStatus.isRdsOn = false;
					TunerStatus.isRssiOn = false;
					if ( mStateChangedListener != null) {
						stopEventLoop();
					}
				}
				if (mState == FMDef.STATE_TURNING_ON) {
					FMLog.e(TAG,"[FMTuner] onStatusEvent - Radio is off while Tunring on");
				}
			}

			if (TunerStatus.rdsProgramService != null) {
				TunerStatus.rdsProgramService = TunerStatus.rdsProgramService.trim();
			}
			
			// Completes the first tune: a reported freq of 9810 gives onTurnOn(98100). The break
			// skips the RSSI report and the mute check below.
			if(mStateChangedListener != null
				&& TunerStatus.radioIsOn
				&& mCmdState == FMDef.CMD_TUNING_FIRST){
				FMLog.e(TAG, "[FMTuner] Callback for CMD_STATUS_TUNING_FIRST");				
				setCmdState(FMDef.CMD_READY);
				if(mStateChangedListener != null){
					mStateChangedListener.onTurnOn(TunerStatus.freq * 10);
				}
				break;
			}else if(mEventChangedListener != null
					&& TunerStatus.radioIsOn){
				// A status event while cmd state is CMD_TUNE is taken as the tune result.
				if(mCmdState == FMDef.CMD_TUNE){
					setCmdState(FMDef.CMD_READY);
					mEventChangedListener.onTuneComplete(TunerStatus.freq * 10);
				}
				// While the radio is on, each status event also reports the current signal level.
				mEventChangedListener.onRssiChanged(scaleRssi(TunerStatus.rssi), TunerStatus.rssi);
			}
			if(mEventChangedListener != null
					&& TunerStatus.radioIsOn){
					if(mCmdState == FMDef.CMD_MUTE){
						setCmdState(FMDef.CMD_READY);
						mEventChangedListener.onSetMuteComplete();
					}
				}
			break;
		case WHAT_SEEK_COMPLETE:
			FMLog.i(TAG, "[FMTuner] CALLBACK seek onSeekCompleteEvent("
					+ TunerStatus.freq + ", " + TunerStatus.rssi + ", "
					+ TunerStatus.seeksuccess + ")"
					+ " mCmdState("+mCmdState+")"
					+ " IsSeekUp("+mIsSeekUp+")"
					);
			
			// A failed seek goes back to the last frequency and is reported only while a seek is
			// pending (CMD_SEEK_UP or CMD_SEEK_DOWN), in the direction stored by seekUp() or seekDown().
			if(TunerStatus.seeksuccess ){
				// A successful result is taken even when no seek is pending, and it moves the
				// stored frequency.
				mPendingFrequency = TunerStatus.freq;
			}else{
				TunerStatus.freq = mPendingFrequency;
				if(mCmdState != FMDef.CMD_SEEK_UP 
					&& mCmdState != FMDef.CMD_SEEK_DOWN){				
						break ;
					}
			}
			setCmdState(FMDef.CMD_READY);

			// Keeps the reported frequency from falling below the band start in receiver units;
			// when it is clamped, mPendingFrequency is set to the same value.
			if(TunerStatus.freq < FMDef.FREQUENCE_START/10){
				TunerStatus.freq = FMDef.FREQUENCE_START/10;
				mPendingFrequency  = TunerStatus.freq;
			}   
			
			if (TunerStatus.seeksuccess){
				FMLog.d(TAG,"[FMTuner] seek"+" successfully!!"+" freq("+TunerStatus.freq+")");
				if(mEventChangedListener!= null){
					if(mIsSeekUp){
						mEventChangedListener.onSeekUpComplete(TunerStatus.freq * 10);
					}else{
						mEventChangedListener.onSeekDownComplete(TunerStatus.freq * 10);
					}
					mEventChangedListener.onRssiChanged(scaleRssi(TunerStatus.rssi), TunerStatus.rssi);
				}
			}else{
				FMLog.e(TAG, "!!!!! @@@@@@@@@ seek"+" Failed!!"+" freq("+TunerStatus.freq+")");
				if(mEventChangedListener!= null){
					if(mIsSeekUp){
						mEventChangedListener.onSeekUpComplete(TunerStatus.freq * 10);
					}else{
						mEventChangedListener.onSeekDownComplete(TunerStatus.freq * 10);
					}
					mEventChangedListener.onRssiChanged(scaleRssi(TunerStatus.rssi), TunerStatus.rssi);
				}
			}
			break;
		case WHAT_WORLD_REGION:
			FMLog.i(TAG,"[FMTuner] CALLBACK onWorldRegionEvent(" + TunerStatus.worldRegion + ")");
			// Stored only; no listener is notified of a region change.
			mWorldRegion = TunerStatus.worldRegion;
			break;
	   // Runs tune() on the looper thread with CMD_TUNING_FIRST still set.
	   case WHAT_TUNE_FIRST:
			FMLog.i(TAG, "[FMTuner] WHAT_TUNE_FIRST("+mFreq+")");
			tune(mFreq);
			break;
		default:
			break;
		} // switch
	}

	/**
	 * Latest values from the receiver callbacks. They are static, so all instances share them; the
	 * callback threads write them and the looper thread reads them. setRssiOff() also writes
	 * isRssiOn directly.
	 */
	private static class TunerStatus {
		public static int freq = 0;
		public static int rssi = 0;
		public static boolean radioIsOn;
		public static int rdsProgramType;
		public static String rdsProgramService;
		public static String rdsRadioText;
		public static String rdsProgramTypeName;
		public static boolean isMute;
		public static int status;
		public static int volume;
		public static int audioMode;
		public static int audioPath;
		public static int alternateFreqHopEnabled;
		public static int rdsMode = 0;
		public static int worldRegion;
		public static int rdsDataType;
		public static int rdsIndex;
		public static String rdsText;
		public static boolean seeksuccess;
		public static boolean isRdsOn = false;
		public static boolean isRssiOn = false;
	}

	/**
	 * Each callback copies its arguments into TunerStatus and posts a code, so the handling work
	 * happens on the looper thread. onVolumeEvent stores neither of its arguments, and the noise
	 * floor callback only stores mNfl and posts nothing.
	 */
	protected class FmReceiverEventHandler implements IFmReceiverEventHandler {

	 	public void onVolumeEvent(int status, int volume) {
			Message msg = Message.obtain();
			msg.what = WHAT_VOLUME;
			BroadcomFMTuner.this.sendEvent(msg);
		}
		public void onAudioModeEvent(int audioMode) {
			TunerStatus.audioMode = audioMode;
			Message msg = Message.obtain();
			msg.what = WHAT_AUDIO_MODE;
			BroadcomFMTuner.this.sendEvent(msg);
		}
		public void onAudioPathEvent(int audioPath) {
			TunerStatus.audioPath = audioPath;
			Message msg = Message.obtain();
			msg.what = WHAT_AUDIO_PATH;
			BroadcomFMTuner.this.sendEvent(msg);
		}
		public void onEstimateNoiseFloorLevelEvent(int nfl) {
			FMLog.d(TAG, "!!!! @@@@@@ onEstimateNoiseFloorLevelEvent("+nfl+")");
			mNfl = nfl;
		}
		public void onLiveAudioQualityEvent(int rssi) {
			TunerStatus.rssi = rssi;
			Message msg = Message.obtain();
			msg.what = WHAT_LIVE_AUDIO_QUALITY;
			BroadcomFMTuner.this.sendEvent(msg);
		}
		public void onRdsDataEvent(int rdsDataType, int rdsIndex, String rdsText) {
			TunerStatus.rdsDataType = rdsDataType;
			TunerStatus.rdsIndex = rdsIndex;
			TunerStatus.rdsText = rdsText;
			Message msg = Message.obtain();
			msg.what = WHAT_RDS_DATA;
			BroadcomFMTuner.this.sendEvent(msg);
		}
		public void onRdsModeEvent(int rdsMode, int alternateFreqHopEnabled) {
			TunerStatus.rdsMode = rdsMode;
			TunerStatus.alternateFreqHopEnabled = alternateFreqHopEnabled;
			Message msg = Message.obtain();
			msg.what = WHAT_RDS_MODE;
			BroadcomFMTuner.this.sendEvent(msg);
		}
		public void onSeekCompleteEvent(int freq, int rssi,
				boolean seeksuccess) {
			FMLog.d(TAG, "[FMTuner] onSeekCompleteEvent("+freq+","+rssi+","+seeksuccess+") mCmdState("+mCmdState+")");
			TunerStatus.freq = freq;
			TunerStatus.rssi = rssi;
			TunerStatus.seeksuccess = seeksuccess;
			Message msg = Message.obtain();
			msg.what = WHAT_SEEK_COMPLETE;
			BroadcomFMTuner.this.sendEvent(msg);
		}
		public void onStatusEvent(int freq, int rssi, boolean radioIsOn,
				int rdsProgramType, String rdsProgramService,
				String rdsRadioText, String rdsProgramTypeName, boolean isMute) {
			TunerStatus.freq = freq;
			TunerStatus.rssi = rssi;
			TunerStatus.isMute = isMute;
			TunerStatus.radioIsOn = radioIsOn;
			TunerStatus.rdsProgramService = rdsProgramService;
			TunerStatus.rdsProgramType = rdsProgramType;
			TunerStatus.rdsProgramTypeName = rdsProgramTypeName;
			TunerStatus.rdsRadioText = rdsRadioText;
			Message msg = Message.obtain();
			msg.what = WHAT_STATUS_EVENT;
			BroadcomFMTuner.this.sendEvent(msg);
		}
		public void onWorldRegionEvent(int worldRegion) {
			TunerStatus.worldRegion = worldRegion;
			Message msg = Message.obtain();
			msg.what = WHAT_WORLD_REGION;
			BroadcomFMTuner.this.sendEvent(msg);
		}

	}

	/**
	 * Built inside the looper thread's run(), so it is bound to that thread's Looper and every
	 * handleEvent call happens there.
	 */
	private class EventHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			BroadcomFMTuner.this.handleEvent(msg.what);
		}
	}

	/**
	 * Linear 0..50 scale used only in log lines: a reading of 255 gives 50 and 128 gives 25, since
	 * 6400/255 is about 25.1, truncated.
	 */
	private int scaleRssiLinear(int rssi) {
		final int level = (int) ((rssi * 50) / 255.0);
		return level;
	}
	/**
	 * A lower raw reading gives a higher level: 40 gives (102-40)/3+1 = 21. A reading of 0, or one
	 * above 102, gives -1.
	 */
	private int scaleRssi(int rssi) {   
		int level = -1;
		final int K = 3;    // RSSI 1..102 maps to levels 34..1
		final int SHIFT = 1;
		
		if (rssi == 0) {
			level = -1;
		} else {
			if(rssi > ScanRSSIThreshold)
			{
				level = -1;
			}
			else{
				level = (ScanRSSIThreshold - rssi)/K + SHIFT;
			}			 
		}
		FMLog.d(TAG, "[FMTuner] scalRssi(rssi = " + rssi
				+ ", level = " + level + ")");
		return level;
	}

	@Override
	public void setOnStateChangedListener(OnStateChangedListener listener) {
		mStateChangedListener = listener;
	}

	@Override
	public void setOnEventChangedListener(OnEventChangedListener listener)
	{
		mEventChangedListener = listener;
	}
	
	/**
	 * Does nothing and reports failure; volume is set only through setVolume(int, double).
	 */
	@Override
	public boolean volumeDown() {
		return false;
	}

	@Override
	public boolean volumeUp() {
		return false;
	}

	@Override
	public boolean isWeakSignal() {
		int level = scaleRssi(TunerStatus.rssi);
		if (level == -1) {
			return true;
		} else {
			return false;
		}
	}

    @Override
    public boolean isNeedVolumeAdjust() {
	return true;
    }

}
