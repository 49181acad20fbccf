/*
 * Runs an Android service that drives an FM tuner through one lazily created FMTunerController: it
 * turns the tuner on and off, steps through stored presets, seeks, and offers its controls to
 * clients through an IFMRadioService binder stub. Commands arrive as broadcasts to
 * mIntentReceiver, as start intents to onStartCommand or onStart, or as binder calls. The
 * broadcast and start-intent paths drop any command unless the phone call state is idle.
 * Call-state changes and audio-focus loss mute, pause or fade the tuner back in. They share
 * mFMVolume, mResumeAfterCall and the Handler message chains. Most public methods forward to the
 * controller and return a fixed default when it is null.
 */
package com.htc.fm;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Background service that controls FM radio playback.
 */
public class FMRadioService extends Service {
    /**
     * Registered in the command filter built in onCreate, so broadcasts with this action are
     * delivered to mIntentReceiver along with the others.
     */
    public static final String PLAYBACK_RINGTONE = "android.htc.intent.action.PLAYBACK_RINGTONE";
    
    public static final boolean MODE_FM_MEDIA = false;
    public static final boolean MODE_LOCAL_MEDIA = !MODE_FM_MEDIA;

    public static final String PLAYSTATE_CHANGED = "com.htc.music.playstatechanged";

    public static final String PLAYBACK_COMPLETE = "com.htc.music.playbackcomplete";

    public static final String META_CHANGED = "com.htc.music.metachanged";

    public static final String QUEUE_CHANGED = "com.htc.music.queuechanged";

    public static final String NOWPLAYING_CHANGED = "com.htc.music.nowplayingchanged";

    /**
     * pauseOtherPlayer also broadcasts this action, with a "command" extra of "pause", before the
     * tuner is switched on.
     */
    public final static String SERVICECMD = "com.htc.music.musicservicecommand";

    /**
     * The four *_ACTION strings are registered in onCreate's filter. They are matched against the
     * intent action, not the CMD_NAME extra, in mIntentReceiver, onStartCommand and onStart.
     */
    public final static String TOGGLEPAUSE_ACTION = "com.htc.music.musicservicecommand.togglepause";

    public final static String PAUSE_ACTION = "com.htc.music.musicservicecommand.pause";

    public final static String NEXT_ACTION = "com.htc.music.musicservicecommand.next";

    public final static String PREVIOUS_ACTION = "com.htc.music.musicservicecommand.previous";

    public static final String ANIMATION_SHUFFLE = "com.htc.music.shuffle";

    public static final String ANIMATION_ROTATE_SELF = "com.htc.music.rotatecircle";

    public static final String ANIMATION_MOVE_NEXT = "com.htc.music.rotateright";

    public static final String ANIMATION_MOVE_PREV = "com.htc.music.rotateleft";

    public static final String ANIMATION_QUICKLY = "com.htc.music.rotatequickly";

    public static final String ANIMATION_COMPLETE = "com.htc.music.animationcomplete";

    public static final String ASYNC_OPEN_COMPLETE = "com.htc.music.asyncopencomplete";

    public static final String FM_CMD_COMPLETE = "com.htc.music.fmseekcomplete";

    public static final String PLAY_STARTED = "com.htc.music.playstarted";

    private final static String TAG = "FMRadioService";

    private boolean mPausedByTransientLossOfFocus = false;

    /**
     * Message codes for mFMCommandHandler. That handler turns each one into an
     * FMDef.FM_REMOTE_CONTROL broadcast carrying CMD_PAUSE or CMD_RESUME in the CMD_NAME extra.
     */
    public static final int WHAT_FM_COMMAND_STOP = 0;
    public static final int WHAT_FM_COMMAND_RESUME = 1;

    private Cursor mCursor;

    public static final int REPEAT_NONE = 0;

    public static final int REPEAT_CURRENT = 1;

    /**
     * Message codes handled by mFMVolumeHandler. VOLUME_MUTE silences the tuner and prepares the
     * fade step; VOLUME_RESUME runs one fade-in tick.
     */
    private static final int VOLUME_MUTE = 0;

    private static final int VOLUME_RESUME = 1;
    /**
     * PHONE_CHANGED has the same value as VOLUME_RESUME.
     */
    private static final int PHONE_CHANGED = 1;

    /**
     * RELEASE_WAKELOCK, FADEIN and FF_RW are message codes for mMediaplayerHandler and must differ
     * from one another there. Equal values in other Handlers do not clash, because each Handler
     * queues and removes only its own messages.
     */
    private static final int RELEASE_WAKELOCK = 2;

    /**
     * With REPEAT_NONE 0 and REPEAT_CURRENT 1 this gives the range 0..2 used for mRepeatMode.
     */
    public static final int REPEAT_ALL = 2;
    private static final int FF_RW = 5;

    private int mRepeatMode = REPEAT_NONE;

    /**
     * Only indexes below mAlbumListLen hold data; the array itself may be longer because
     * ensureAlbumListCapacity grows it to twice the requested size.
     */
    private int[] mAlbumList = null;

    private int mAlbumListLen = 0;

    private int[] mShrinkAlbumList = null;

    private int mShrinkAlbumListLen = 0;

    /**
     * As with the album list, mPlayListLen counts the used slots and mPlayList.length is the
     * capacity, grown by ensurePlayListCapacity.
     */
    private int[] mPlayList = null;

    private int mPlayListLen = 0;

    private AudioManager mAudioManager;

    private BroadcastReceiver mUnmountReceiver = null;
    private BroadcastReceiver mAirPlaneReceiver = null;

    /**
     * Created in onCreate as a partial wake lock that is not reference counted, so a single
     * release() undoes any number of acquires.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Holds the newest start id from onStartCommand or onStart. onUnbind passes it to
     * stopSelf(int), which stops the service only if no newer start request has arrived since.
     */
    private int mServiceStartId = -1;

    private boolean mOneShot;
    /**
     * Counts bound clients: onBind and onRebind add one and onUnbind subtracts one, but not below
     * zero. The airplane-mode receiver treats a count of 1 or less as having no other user.
     */
    private int mServiceInUse = 0;
    /**
     * Set when a call mutes the radio. It is cleared when the idle state queues the fade-in, when
     * a call-state change finds the tuner off, or when a CMD_RESUME consumes it.
     */
    private boolean mResumeAfterCall = false;

    private static final int FADEIN = 4;
    /**
     * mFFRWRepeat holds one of the FFRW_REPEAT_* values; while it is FF or RW the FF_RW message
     * keeps rescheduling itself every 260 ms. mRepcnt counts the ticks since the last reset.
     */
    private int mFFRWRepeat = 0;
    private int mRepcnt = 0;
    /**
     * Read only by checkIfStopFFRWRepeat; while it is true, pause() leaves an active FF/RW repeat
     * running.
     */
    private boolean mSeeking = false;
    private final static int FFRW_REPEAT_NONE = 0;
    private final static int FFRW_REPEAT_FF = 1;
    private final static int FFRW_REPEAT_RW = 2;
    /**
     * Message codes for mFFSeekHandler. Each seeks once and queues itself again after 500 ms until
     * the code is removed from the queue.
     */
    private final static int WHAT_FFSEEK_UP = 0;
    private final static int WHAT_FFSEEK_DOWN = 1;

    /**
     * mResumeAfterCall is the guard here: the first RINGING or OFFHOOK event of a call mutes, and
     * later ones find the flag already set. IDLE fades back in only if this listener muted. For
     * example, RINGING then OFFHOOK then IDLE gives one mute() and one fade-in.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Call changes are ignored while the tuner is off, and a call that muted the radio
            // before it was turned off no longer resumes it, so no fade-in follows.
            if (false == isBroadcasting()) {
                Log.d(TAG, "onCallStateChanged: isBroadcasting()==false, return");
                mResumeAfterCall = false;
                return;
            }

            Log.d(TAG, "onCallStateChanged");

            if (state == TelephonyManager.CALL_STATE_RINGING) {
                Log.d(TAG, "[FMRadioService] PHONE_CHANGED, RINGING, mResumeAfterCall("
                        + mResumeAfterCall + ")");
                // A RINGING event followed by OFFHOOK for the same call finds the flag set, so
                // mute() runs only once per call.
                if (!mResumeAfterCall) {
                    mResumeAfterCall = true;
                    mute();
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                Log.d(TAG, "[FMRadioService] PHONE_CHANGED, OFFHOOK, mResumeAfterCall("
                        + mResumeAfterCall + ")");
                if (!mResumeAfterCall) {
                    mResumeAfterCall = true;
                    mute();
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                Log.d(TAG, "[FMRadioService] PHONE_CHANGED, IDLE, mResumeAfterCall("
                        + mResumeAfterCall + ")");
                if (mResumeAfterCall) {
                    Log.d(TAG, "[FMRadioService] PHONE_CHANGED, IDLE, Volume fade-in to "
                            + mFMVolume);
                    // Removing any queued VOLUME_RESUME first keeps a single fade-in chain running
                    // after the call ends.
                    mFMVolumeHandler.removeMessages(VOLUME_RESUME);
                    mFMVolumeHandler.sendEmptyMessage(VOLUME_RESUME);
                    mResumeAfterCall = false;
                }
            }
        }
    };
    /**
     * Music-stream volume captured by mute() just before muting. The volume handler reads it as a
     * fraction of 16 and uses it as the fade-in target, so a value of 8 means half level.
     */
    private int mFMVolume = 0;
    /**
     * Runs on the thread that created the service. VOLUME_MUTE records the level and step and sets
     * the tuner volume to 0. VOLUME_RESUME raises the level one step every 200 ms until it reaches
     * mFMVolume again.
     */
    private Handler mFMVolumeHandler = new Handler() {
        // Fade state kept across messages: the level before the mute as a fraction, the level
        // reached so far, and the amount added per VOLUME_RESUME tick.
        private float mVolumePercentBeforeMute = 0;
        private float mVolumePercent = 0;
        private float mVolumePercentUpLevel = 0;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VOLUME_MUTE: {
                    FMLog.d(TAG, "[FMRadioService][FMTuner]"
                            + " mFMVolumeHandler - VOLUME_MUTE mFMVolume("
                            + mFMVolume + ")");

                    // tuner must be on
                    if (getState() != FMDef.STATE_ON)
                        break;

                    // retry until the tuner is ready for commands
                    if (getCmdState() != FMDef.CMD_READY) {
                        // Polls every 100 ms until the tuner accepts commands. If the tuner leaves
                        // STATE_ON in the meantime, the check above ends the polling.
                        mFMVolumeHandler.sendEmptyMessageDelayed(VOLUME_MUTE, 100);
                        break;
                    }

                    // Worked example: mFMVolume 8 gives mVolumePercentBeforeMute 0.5 and a step of
                    // 0.05, so the fade-in below needs about ten ticks.
                    mVolumePercentBeforeMute = (float) mFMVolume
                            / 16;
                    mVolumePercent = 0f;
                    mVolumePercentUpLevel = 0.1f * mVolumePercentBeforeMute;

                    FMLog.d(TAG, "[FMRadioService][FMTuner]"
                            + " mFMVolumeHandler - VOLUME_RESUME VolumeLevel("
                            + mVolumePercentUpLevel + ") To("
                            + mVolumePercentBeforeMute + ")");

                    // A captured volume of 0 gives a step of 0; raising it to 0.01 keeps each fade
                    // tick moving forward.
                    if (mVolumePercentUpLevel == 0f) {
                        mVolumePercentUpLevel = 0.01f;
                    }

                    if (mFMController != null) {
                        // Only the tuner output is silenced here; the music-stream volume read
                        // into mFMVolume is left unchanged.
                        mFMController.setVolume(0);
                    }
                    break;
                }

                case VOLUME_RESUME: {
                    FMLog.d(TAG, "[FMRadioService][FMTuner]"
                            + " mFMVolumeHandler - VOLUME_RESUME mVolumePercent("
                            + mVolumePercent + ")");

                    if (getState() != FMDef.STATE_ON)
                        break;

                    if (getCmdState() != FMDef.CMD_READY) {
                        mFMVolumeHandler.sendEmptyMessageDelayed(VOLUME_RESUME, 100);
                        break;
                    }

                    // fade in step by step until the volume before mute is reached
                    mVolumePercent += mVolumePercentUpLevel;

                    if (mVolumePercent >= mVolumePercentBeforeMute) {
                        if (mFMController != null) {
                            mFMController.setVolume(mFMVolume);
                        }
                        break;
                    }
                    if (mFMController != null) {
                        mFMController.setVolume((int) (mVolumePercent * 16));
                        // The next tick is queued only when a controller exists, so without one
                        // the fade chain ends after this step.
                        mFMVolumeHandler.sendEmptyMessageDelayed(VOLUME_RESUME, 200);
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };
    private float mCurrentVolume = 1.0f;

    /**
     * Handles FADEIN, RELEASE_WAKELOCK and FF_RW on the creating thread. The FF_RW case keeps its
     * own tick chain alive while a fast-forward or rewind mode is set.
     */
    private Handler mMediaplayerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case FADEIN:
                    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    float v = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                    float vPercentage = 0;
                    // Stops here when mFMVolume is 0, so no ratio is taken against a zero volume.
                    if (mFMVolume == 0) {
                        break;
                    } else {
                        vPercentage = v / mFMVolume;
                    }

                    break;

                case RELEASE_WAKELOCK:
                    // The wake lock is not reference counted, so this single release fully
                    // releases it.
                    mWakeLock.release();
                    break;

                // While the mode is FF or RW, any queued FF_RW is removed before the next one is
                // queued 260 ms later, so only one tick chain exists. Every tick increments
                // mRepcnt. Once the mode is NONE, the next tick counts itself and does not
                // reschedule.
                case FF_RW: {
                    Message m = null;
                    if (mFFRWRepeat == FFRW_REPEAT_FF) {
                        mMediaplayerHandler.removeMessages(FF_RW);
                        m = mMediaplayerHandler.obtainMessage(FF_RW);
                        mMediaplayerHandler.sendMessageDelayed(m,
                                260);
                    } else if (mFFRWRepeat == FFRW_REPEAT_RW) {
                        mMediaplayerHandler.removeMessages(FF_RW);
                        m = mMediaplayerHandler.obtainMessage(FF_RW);
                        mMediaplayerHandler.sendMessageDelayed(m,
                                260);
                    }

                    mRepcnt++;
                    break;
                }
            }
        }
    };

    private FMTunerController mFMController;

    private int mVolumeBe4Mute;

    /**
     * Converts WHAT_FM_COMMAND_* messages into remote-control broadcasts; any other message code
     * is ignored.
     */
    private Handler mFMCommandHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_FM_COMMAND_STOP: {
                    Intent intent_fm_pause = new Intent(FMDef.FM_REMOTE_CONTROL);
                    intent_fm_pause.putExtra(FMDef.CMD_NAME,
                            FMDef.CMD_PAUSE);
                    sendBroadcast(intent_fm_pause);
                    break;
                }

                case WHAT_FM_COMMAND_RESUME: {
                    Intent intent_fm_resume = new Intent(FMDef.FM_REMOTE_CONTROL);
                    intent_fm_resume.putExtra(FMDef.CMD_NAME,
                            FMDef.CMD_RESUME);
                    sendBroadcast(intent_fm_resume);
                    break;
                }

                default: {
                    break;
                }
            }
        }
    };

    /**
     * mFMBinded is true while a client bound with the action "FMRadio"; fmTurnOff uses it to
     * decide what to write to the "headsetowner" setting. mFMBusy is raised around turnOn calls.
     * mFreq is the frequency passed to turnOn and starts at 87500.
     */
    private boolean mFMBinded = false;
    private boolean mFMBusy = false;
    private int mFreq = 87500;
    boolean mTest = false;

    /**
     * Receives both the action broadcasts and FMDef.SERVICE_ACTION intents whose CMD_NAME extra
     * names the command. Commands are tested in a fixed order, and the first match wins.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FMLog.v(TAG, "[FMRadioService] BroadcastReceiver onReceive() Action(" +
                    intent.getAction() + ") mFMBinded(" + mFMBinded + ")");

            String action = intent.getAction();
            String cmd = intent.getStringExtra(FMDef.CMD_NAME);

            // Without a TelephonyManager the call state cannot be checked, so the broadcast is
            // dropped entirely.
            TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
            if(tm == null){
                FMLog.d(TAG, "[FMRadioService] BroadcastReceiver onReceive() TelephonyManager NULL");
                return;
            }

            // This check comes before the screen-state handling, so screen on/off broadcasts that
            // arrive during a call do not update mIsScreenOn.
            boolean isPhoneIdle = (TelephonyManager.CALL_STATE_IDLE == tm.getCallState()) ? true
                    : false;
            if (!isPhoneIdle) {
                FMLog.d(TAG, "[FMRadioService] BroadcastReceiver onReceive() call state is not idle");
                return;
            }

            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                mIsScreenOn = false;
            }

            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                mIsScreenOn = true;
            }

            FMLog.v(TAG, "[FMRadioService] BroadcastReceiver onReceive() cmd(" + cmd
                    + ") action(" + action + ")");

            // A preset-data change only makes the controller reload its presets. The branches
            // after it check the CMD_NAME extra or the matching action string.
            if (FMDef.CMD_PRESET_DATACHANGED.equals(cmd)) {
                reloadPresets();

            } else if (FMDef.CMD_NEXT.equals(cmd)
                    || NEXT_ACTION.equals(action)) {
                next();

            } else if (FMDef.CMD_PREVIOUS.equals(cmd)
                    || PREVIOUS_ACTION.equals(action)) {
                prev();

            } else if (FMDef.CMD_TOGGLEPAUSE.equals(cmd)
                    || TOGGLEPAUSE_ACTION.equals(action)) {
                // Toggles on the tuner's actual state: on means pause(), which turns it off; off
                // means play(), which turns it on at the current frequency.
                if (isBroadcasting()) {
                    pause();
                } else {
                    play();
                }

            } else if (FMDef.CMD_PAUSE.equals(cmd)
                    || PAUSE_ACTION.equals(action)) {
                pause();

            } else if (FMDef.CMD_PLAY.equals(cmd)) {
                play();

            } else if (FMDef.CMD_STOP.equals(cmd)) {
                if (isBroadcasting()) {
                    pause();
                }

            } else if (FMDef.CMD_FFSTART.equals(cmd)) {
                // Starts the 500 ms seekUp loop in mFFSeekHandler; it runs until a CMD_FFSTOP or
                // CMD_RWSTOP removes both seek codes.
                mFFSeekHandler.sendEmptyMessage(WHAT_FFSEEK_UP);

            } else if (FMDef.CMD_RWSTART.equals(cmd)) {
                mFFSeekHandler.sendEmptyMessage(WHAT_FFSEEK_DOWN);

            } else if (FMDef.CMD_FFSTOP.equals(cmd)
                    || FMDef.CMD_RWSTOP.equals(cmd)) {
                mFFSeekHandler.removeMessages(WHAT_FFSEEK_UP);
                mFFSeekHandler.removeMessages(WHAT_FFSEEK_DOWN);

            } else if (FMDef.CMD_RESUME.equals(cmd)) {
                // Acts only when a call left mResumeAfterCall set; clearing it makes any further
                // CMD_RESUME a no-op until the next call mutes again.
                if (mResumeAfterCall) {
                    startAndFadeIn();
                    mResumeAfterCall = false;
                }
            }
        }
    };

    /**
     * True until a screen-off broadcast is received while the phone is idle.
     */
    private boolean mIsScreenOn = true;

    private BroadcastReceiver mMediaButtonReceiver = null;

    private void reloadPresets() {
        if (mFMController != null) {
            FMLog.v(TAG, "[FMRadioService] reloadPresets()");
            mFMController.reloadPresets();
        }
    }

    /**
     * Creates the controller only once. If construction throws, the field stays null and a later
     * call tries again. turnOn and fmTurnOff check for null afterwards, so with no controller they
     * do nothing.
     */
    private void createFMController() {
        if (mFMController == null) {
            try {
                mFMController = new FMTunerController(this /* context */);
            } catch (Exception e) {
                e.printStackTrace();
                mFMController = null;
            }
        }
    }
    
    /**
     * Order: pause other players and take audio focus, switch the audio path to
     * AUDIO_PATH_DISABLE, turn the tuner on at freq, then write the "headsetowner" setting. With
     * no controller none of these steps run.
     */
    private void turnOn(final int freq) {
        FMLog.d(TAG, "[FMRadioService] fmTurnOn(" + freq + ") - start mFMBinded(" + mFMBinded
                + ")");

        createFMController();

        if (mFMController != null) {
            pauseOtherPlayer();
            FMLog.d(TAG, "[FMRadioService] [AudioHardware] FMUtils.setAudioPath(FMDef.AUDIO_PATH_DISABLE)");
            FMUtils.setAudioPath(FMDef.AUDIO_PATH_DISABLE);

            FMLog.d(TAG, "[FMRadioService] [AudioHardware] fmTurnOn(" + freq
                    + ") - mAudioPath("+getAudioPath()+")");
            mFMController.turnOn(freq);
            // Writes the value "htcfm" under the "headsetowner" key in Settings.System; fmTurnOff
            // later clears it or writes it again, depending on mFMBinded.
            android.provider.Settings.System.putString(getContentResolver(), "headsetowner", "htcfm");
        }
    }

    /**
     * Acts only from STATE_ON. In any other state it logs and returns without turning off,
     * abandoning audio focus or touching the "headsetowner" setting.
     */
    private void fmTurnOff() {
        createFMController();

        if (mFMController != null) {
            if (mFMController.getState() != FMDef.STATE_ON) {
                FMLog.e(TAG, "[FMRadioService][FMTuner] fmTurnOff - illegal state("
                        + mFMController.getState() + ")");
                return;
            }
            FMLog.d(TAG, "[FMRadioService] fmTurnOff - start mFMBinded(" + mFMBinded + ")");
            FMUtils.showStack(8, TAG);
            mFMController.turnOff();
            if (mAudioManager != null) {
                // Abandons the focus requested in pauseOtherPlayer with the same listener. Once
                // the tuner is off, later focus changes no longer call pause().
                mAudioManager.abandonAudioFocus(mAudioFocusListener);
            }
            // With no "FMRadio" client bound, the setting is cleared to null; with one bound, it
            // is written as "htcfm" again.
            if(!mFMBinded) {
            	android.provider.Settings.System.putString(getContentResolver(), "headsetowner", null);
            }else{
            	android.provider.Settings.System.putString(getContentResolver(), "headsetowner", "htcfm");
            }
        }

    }

    /**
     * The stream volume is read before the mute message is queued, so the handler computes its
     * fraction from the level in effect before the call. Removing a queued VOLUME_MUTE first
     * leaves at most one waiting.
     */
    private void mute() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mFMVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.d(TAG, "[FMRadioService][FMTuner] mute() - Volume(" + mFMVolume + ")");

        // Mute FM Radio
        mFMVolumeHandler.removeMessages(VOLUME_MUTE);
        mFMVolumeHandler.sendEmptyMessage(VOLUME_MUTE);
    }

    /**
     * Resets mCurrentVolume to full and queues FADEIN 10 ms later on mMediaplayerHandler.
     */
    private void startAndFadeIn() {
        mCurrentVolume = 1.0f;
        mMediaplayerHandler.sendEmptyMessageDelayed(FADEIN, 10);
    }

    /**
     * Registers the airplane/headset receiver, the command receiver, the media-button receiver and
     * the call-state listener, then creates the wake lock and the controller. onDestroy releases
     * mWakeLock without a null check, so it relies on this method having completed.
     */
    @Override
    public void onCreate() {
        FMLog.d(TAG, "[FMRadioService] life onCreate()");
        super.onCreate();

        registerAirplaneModeListener();

        NotificationManager nm = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Cancels any notification this app posted with id 1.
        nm.cancel(1);
        
        FMLog.d(TAG, "[FMRadioService] IntentFilter register");
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(FMDef.SERVICE_ACTION);
        commandFilter.addAction(TOGGLEPAUSE_ACTION);
        commandFilter.addAction(PAUSE_ACTION);
        commandFilter.addAction(NEXT_ACTION);
        commandFilter.addAction(PREVIOUS_ACTION);
        commandFilter.addAction(PLAYBACK_RINGTONE);
        commandFilter.addAction(Intent.ACTION_SCREEN_OFF);
        commandFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mIntentReceiver, commandFilter);

        registMediaButtonReceiver();

        TelephonyManager tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Call-state changes now reach mPhoneStateListener; onDestroy detaches it with
        // LISTEN_NONE.
        tmgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
        mWakeLock.setReferenceCounted(false);
        
        createFMController();
    }

    /**
     * Registers MediaButtonIntentReceiver for media-button intents and for the AVRCP
     * panel-operation action string.
     */
    private void registMediaButtonReceiver() {
        // register for media buttons
        IntentFilter intentMediaButtonFilter = new IntentFilter();
        intentMediaButtonFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
        intentMediaButtonFilter.addAction("android.bluetooth.avrcp.intent.action.AVRCP_PANEL_OPERATION");
        mMediaButtonReceiver = new MediaButtonIntentReceiver();
        registerReceiver(mMediaButtonReceiver, intentMediaButtonFilter);
    }

    /**
     * Unregisters only when a receiver was created in registMediaButtonReceiver.
     */
    private void unregistMediaButtonReceiver() {
        if (mMediaButtonReceiver != null) {
            unregisterReceiver(mMediaButtonReceiver);
        }
    }

    /**
     * The tuner is turned off before the listeners and receivers are removed, so its shutdown
     * still takes place while they are attached.
     */
    @Override
    public void onDestroy() {
        FMLog.d(TAG, "[FMRadioService] life onDestroy()");
        // Check that we're not being destroyed while something is playing.
        if (isBroadcasting()) {
            FMLog.w(TAG, "[FMRadioService] Service being destroyed while still playing.");
            turnOff();
        }

        TelephonyManager tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        tmgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

        // Pending FADEIN, RELEASE_WAKELOCK and FF_RW messages and the ffstart/rwstart seeks are
        // dropped so none runs after destruction.
        mMediaplayerHandler.removeCallbacksAndMessages(null);
        mFFSeekHandler.removeCallbacksAndMessages(null);
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(mAudioFocusListener);
        }

        // mIntentReceiver is registered in onCreate on every run, so it is unregistered here
        // without a null check.
        unregisterReceiver(mIntentReceiver);

        unregistMediaButtonReceiver();

        if (mUnmountReceiver != null) {
            unregisterReceiver(mUnmountReceiver);
            mUnmountReceiver = null;
        }

        if (mAirPlaneReceiver != null) {
            unregisterReceiver(mAirPlaneReceiver);
            mAirPlaneReceiver = null;
        }

        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }

        // Releases the lock created in onCreate; because it is not reference counted, this works
        // whether or not it was acquired.
        mWakeLock.release();
        super.onDestroy();
        FMLog.d(TAG, "onDestroy finished");
    }

    /**
     * Each bind increments mServiceInUse, and a bind whose action is "FMRadio" also sets
     * mFMBinded. Every client receives the same mBinder instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        mServiceInUse++;
        String action = intent.getAction();
        if (action != null) {
            if (action.equals("FMRadio")) {
                mFMBinded = true;
            }
        }
        FMTunerController.TunerInfo.IsServiceBinded = true;
        FMLog.d(TAG, "[FMRadioService][FMTuner] FMRadio is onBind: " + action
                + " ref count: " + mServiceInUse);
        return mBinder;
    }

    /**
     * The framework calls this when clients bind again after onUnbind returned true, which this
     * service's onUnbind does on every path. It repeats onBind's bookkeeping.
     */
    @Override
    public void onRebind(Intent intent) {
        FMLog.d(TAG, "[FMRadioService] life onRebind()");
        mServiceInUse++;
        String action = intent.getAction();
        if (action != null) {
            if (action.equals("FMRadio")) {
                mFMBinded = true;
            }
        }
        FMTunerController.TunerInfo.IsServiceBinded = true;
        FMLog.d(TAG, "[FMRadioService] life FMRadio is onRebind: " + action + " ref count: "
                + mServiceInUse);
    }

    /**
     * Every return path gives START_STICKY, so the system may restart the service after killing it
     * and deliver a null intent; that null intent is handled first.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FMLog.v(TAG, "[FMRadioService][FMTuner]"
                + " onStartCommand mFMBinded(" + mFMBinded
                + ") mIsScreenOn(" + mIsScreenOn + ")");

        // The start id is stored before any early return, so onUnbind's stopSelf(int) sees even
        // requests that were ignored.
        mServiceStartId = startId;
        if (intent == null) {
            FMLog.d(TAG, "[FMRadioService][FMTuner]"
                    + " onStartCommand intent NULL");
            return START_STICKY;
        }
        String action = intent.getAction();
        String cmd = intent.getStringExtra(FMDef.CMD_NAME);
        FMLog.v(TAG, "[FMRadioService][FMTuner]"
                + " onStartCommand action(" + action + ") cmd(" + cmd + ") "
                + intent.getPackage());

		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if(tm == null){
            FMLog.d(TAG, "[FMRadioService][FMTuner]"
                    + " onStartCommand TelephonyManager NULL");
            return START_STICKY;
        }

        // While a call is ringing or active, the command is ignored and the service stays started.
        boolean isPhoneIdle = (TelephonyManager.CALL_STATE_IDLE == tm.getCallState()) ? true
                : false;
        if (!isPhoneIdle) {
            FMLog.d(TAG, "[FMRadioService][FMTuner]"
                    + " onStartCommand call state is not idle");
            return START_STICKY;
        }

        if (FMDef.CMD_NEXT.equals(cmd)
                || NEXT_ACTION.equals(action)) {
            FMLog.d(TAG, "[FMRadioService][FMTuner]"
                    + " onStartCommand CMDNEXT");
            next();

        } else if (FMDef.CMD_PREVIOUS.equals(cmd)
                || PREVIOUS_ACTION.equals(action)) {
            FMLog.d(TAG, "[FMRadioService][FMTuner]"
                    + " onStartCommand CMDPREVIOUS");
            prev();

        } else if (FMDef.CMD_TOGGLEPAUSE.equals(cmd)
                || TOGGLEPAUSE_ACTION.equals(action)) {
            FMLog.d(TAG, "[FMRadioService][FMTuner]"
                    + " onStartCommand CMDTOGGLEPAUSE");
            if (isBroadcasting()) {
                FMLog.d(TAG, "[FMRadioService][FMTuner]"
                        + " onStartCommand CMDTOGGLEPAUSE - 1");
                pause();
            } else {
                FMLog.d(TAG, "[FMRadioService][FMTuner]"
                        + " onStartCommand CMDTOGGLEPAUSE - 2");
                play();
            }

        } else if (FMDef.CMD_PAUSE.equals(cmd)
                || PAUSE_ACTION.equals(action)) {
            FMLog.d(TAG, "[FMRadioService][FMTuner]"
                    + " onStartCommand CMDPAUSE");
            // Here CMD_PAUSE and CMD_PLAY both toggle: if the tuner is on they pause it, and
            // otherwise they call turnOn at mFreq directly, without play()'s refresh of mFreq from
            // the controller.
            if (isBroadcasting()) {
                pause();
            }
            else {
                mFMBusy = true;
                turnOn(mFreq);
                mFMBusy = false;
            }

        } else if (FMDef.CMD_PLAY.equals(cmd)) {
            FMLog.d(TAG, "[FMRadioService][FMTuner]"
                    + " onStartCommand CMDPLAY");
            if (isBroadcasting()) {
                pause();
            }
            else {
                mFMBusy = true;
                turnOn(mFreq);
                mFMBusy = false;
            }

        } else if (FMDef.CMD_STOP.equals(cmd)) {
            FMLog.d(TAG, "[FMRadioService][FMTuner]"
                    + " onStartCommand CMDSTOP");
            // pause() itself checks isBroadcasting(), so CMD_STOP is harmless when the tuner is
            // already off.
            pause();

        } else if (FMDef.CMD_FFSTART.equals(cmd)) {
            FMLog.d(TAG, "[FMRadioService][FMTuner]"
                    + " onStartCommand CMDFFSTART");
            // Starts the repeating seekUp loop; CMD_FFSTOP or CMD_RWSTOP ends it by removing the
            // queued seek messages.
            ffSeekUp();

        } else if (FMDef.CMD_RWSTART.equals(cmd)) {
            FMLog.d(TAG, "[FMRadioService][FMTuner]"
                    + " onStartCommand CMDRWSTART");
            ffSeekDown();
            return START_STICKY;

        } else if (FMDef.CMD_FFSTOP.equals(cmd)
                || FMDef.CMD_RWSTOP.equals(cmd)) {
            FMLog.d(TAG, "[FMRadioService][FMTuner]"
                    + " onStartCommand CMDFF/RWSTOP");
            mFFSeekHandler.removeMessages(WHAT_FFSEEK_UP);
            mFFSeekHandler.removeMessages(WHAT_FFSEEK_DOWN);
            return START_STICKY;

        } else if (FMDef.CMD_RESUME.equals(cmd)) {
            FMLog.d(TAG, "[FMRadioService][FMTuner]"
                    + " onStartCommand CMDRESUME");
            if (mResumeAfterCall) {
                startAndFadeIn();
                mResumeAfterCall = false;
            }

        }

        FMLog.d(TAG, "[FMRadioService][FMTuner]"
                +" onStartCommand IDLE_DELAY - send");

        return START_STICKY;
    }

    /**
     * Handles the same command set, but FF/RW start and stop drive the FF_RW tick counter in
     * mMediaplayerHandler instead of the mFFSeekHandler seek loop.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        FMLog.v(TAG, "[FMRadioService] life onStart()");

        mServiceStartId = startId;

        if (intent == null) {
            FMLog.d(TAG, "intent NULL");
            return;
        }
        String action = intent.getAction();
        String cmd = intent.getStringExtra(FMDef.CMD_NAME);
        Boolean forcePlay = intent.getBooleanExtra("forcePlay", false);

		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if(tm == null){
            FMLog.d(TAG, "TelephonyManager NULL");
            return;
        }

        boolean isPhoneIdle = (TelephonyManager.CALL_STATE_IDLE == tm.getCallState()) ? true
                : false;
        if (!isPhoneIdle) {
            FMLog.d(TAG, "call state is not idle");
            return;
        }

        FMLog.e(TAG, "[FMRadioService][FMTuner] onStart() - MediaMode:FM");

        if (FMDef.CMD_NEXT.equals(cmd)
                || NEXT_ACTION.equals(action)) {
            FMLog.d(TAG, "CMDNEXT");
            next();

        } else if (FMDef.CMD_PREVIOUS.equals(cmd)
                || PREVIOUS_ACTION.equals(action)) {
            FMLog.d(TAG, "CMDPREVIOUS");
            prev();

        } else if (FMDef.CMD_TOGGLEPAUSE.equals(cmd)
                || TOGGLEPAUSE_ACTION.equals(action)) {
            FMLog.d(TAG, "CMDTOGGLEPAUSE");
            if (isBroadcasting()) {
                pause();
            } else {
                play();
            }

        } else if (FMDef.CMD_PAUSE.equals(cmd)
                || PAUSE_ACTION.equals(action)) {
            pause();

        } else if (FMDef.CMD_PLAY.equals(cmd)) {
            play();

        } else if (FMDef.CMD_STOP.equals(cmd)) {
            pause();

        } else if (FMDef.CMD_FFSTART.equals(cmd)) {
            FMLog.d(TAG, "CMDFFSTART");
            // The counter is reset and the mode set before the first tick is queued 260 ms later;
            // FF_RW then keeps rescheduling itself while the mode stays FF.
            mRepcnt = 0;
            mFFRWRepeat = FFRW_REPEAT_FF;
            Message msg = mMediaplayerHandler.obtainMessage(FF_RW);
            mMediaplayerHandler.sendMessageDelayed(msg,
                    260);

        } else if (FMDef.CMD_RWSTART.equals(cmd)) {
            FMLog.d(TAG, "CMDRWSTART");
            mRepcnt = 0;
            mFFRWRepeat = FFRW_REPEAT_RW;
            Message msg = mMediaplayerHandler.obtainMessage(FF_RW);
            mMediaplayerHandler.sendMessageDelayed(msg,
                    260);

        } else if (FMDef.CMD_FFSTOP.equals(cmd)
                || FMDef.CMD_RWSTOP.equals(cmd)) {
            FMLog.d(TAG, "CMDFF/RWSTOP");
            // Only the mode is cleared; a tick already queued still runs once, counts itself and
            // does not reschedule.
            mFFRWRepeat = FFRW_REPEAT_NONE;

        } else if (FMDef.CMD_RESUME.equals(cmd)) {
            FMLog.d(TAG, "CMDRESUME");
            if (mResumeAfterCall) {
                startAndFadeIn();
                mResumeAfterCall = false;
            }
        }
    }

    /**
     * Restores the preset adapter and clears mFMBinded for "FMRadio" clients, then decrements the
     * client count. When no clients remain, the service keeps running if the tuner is on or a call
     * may resume it; otherwise it stops with the latest start id. It always returns true, so a
     * later bind arrives through onRebind.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        String action = intent.getAction();
        FMLog.d(TAG, "[FMRadioService][FMTuner]]" + " FMRadio is onUnbind: "
                + action + " ref count: " + mServiceInUse);
        if (action != null) {
            if (action.equals("FMRadio")) {
                restorePresetAdapter();
                mFMBinded = false;
            }
        }

        // The count is already zero here, so it is left unchanged instead of going negative.
        if (mServiceInUse <= 0) {
            FMLog.e(TAG, "incorrect service refer count, try to recover it");
            return true;
        }

        mServiceInUse--;

        FMLog.d(TAG, "[FMRadioService][FMTuner]]" + " FMRadio is onUnbind: "
                + action + " ref count: " + mServiceInUse);
        if (mServiceInUse <= 0) {
            if (isBroadcasting() || mResumeAfterCall) {
                // something is currently playing, or will be playing once
                // an in-progress call ends, so don't stop the service now.
                FMLog.d(TAG, "onUnbind isBroadcasting() || mResumeAfterCall");
                FMLog.d(TAG, "[FMRadioService][FMTuner] setRssiOff()");
                if (mServiceInUse == 0) {
                    FMTunerController.TunerInfo.IsServiceBinded = false;
                }
                return true;
            } else {
                // stopSelf(int) with the stored id stops the service only if no start request
                // arrived after that id.
                stopSelf(mServiceStartId);
                FMLog.d(TAG, "[FMRadioService][FMTuner]]" + " finished");
            }
        }
        return true;
    }

    /**
     * Listens for airplane mode and headset plug changes.
     */
    public void registerAirplaneModeListener() {
        if (mAirPlaneReceiver == null) {
            mAirPlaneReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    FMLog.i(TAG, "!!!! @@@@ onReceive:" + action + ", use:" + mServiceInUse);
                    if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                        FMLog.i(TAG, "!!!! @@@@ ACTION_AIRPLANE_MODE_CHANGED");
                        if (isOnAirplane()) {
                            FMLog.i(TAG, "!!!! @@@@ AIRPLANE_MODE ON!");
                            // The tuner is switched off only with at most one bound client; with
                            // two or more it keeps running for them.
                            if (mServiceInUse <= 1) {
                                FMLog.i(TAG, "!!!! @@@@ No user binded!");
                                turnOff();
                            }
                        } else {
                            FMLog.i(TAG, "!!!! @@@@ AIRPLANE_MODE OFF!");
                        }
                    } else if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                        // On unplug the tuner is turned off only when it is on and ready for
                        // commands. If a command is still pending, the unplug is only logged and
                        // the tuner stays on.
                        if (!isHeadsetPlugged()) {
                            FMLog.d(TAG, "[FMRadioService][Headset] ACTION_HEADSET_UNPLUG");
                            if (mFMController != null) {
                                if ((mFMController.getState() == FMDef.STATE_ON)
                                        && (mFMController.getCmdState() == FMDef.CMD_READY)) {
                                    FMLog.i(TAG, "[FMRadioService][Headset]"
                                            + " ACTION_HEADSET_UNPLUG -> fmTurnOff");
                                    fmTurnOff();
                                } else {
                                    if ((mFMController.getState() != FMDef.STATE_ON)) {
                                        FMLog.d(TAG, "[FMRadioService][Headset]"
                                                + " ACTION_HEADSET_UNPLUG - FMTuner's status is not on STATUS_ON");
                                    }
                                    if ((mFMController.getCmdState() != FMDef.CMD_READY)) {
                                        FMLog.d(TAG, "[FMRadioService][Headset]"
                                                + " ACTION_HEADSET_UNPLUG - FMTuner's cmd status is not on CMD_STATUS_READY");
                                    }
                                }
                            }
                        } else {
                            if (mFMController != null) {
                            }
                            FMLog.d(TAG, "[FMRadioService][Headset] ACTION_HEADSET_PLUGGED");
                        }
                    }
                }
            };
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            iFilter.addAction(Intent.ACTION_HEADSET_PLUG);

            registerReceiver(mAirPlaneReceiver, iFilter);
        }
    }

    /**
     * Reads Settings.System.AIRPLANE_MODE_ON with default 0; any nonzero value counts as airplane
     * mode on.
     */
    private boolean isOnAirplane() {
        return android.provider.Settings.System.getInt(
                getContentResolver(),
                android.provider.Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Grows only when the array is missing or too small, allocating twice the requested size and
     * copying the first mPlayListLen entries. For example, size 5 on a null array gives 10 slots.
     */
    private void ensurePlayListCapacity(int size) {
        if (mPlayList == null || size > mPlayList.length) {
            // reallocate at 2x requested size so we don't
            // need to grow and copy the array for every
            // insert
            int[] newlist = new int[size * 2];
            int len = mPlayListLen;
            if (mPlayList != null) {
                for (int i = 0; i < len; i++) {
                    newlist[i] = mPlayList[i];
                }
            }
            mPlayList = newlist;
        }
    }

    /**
     * A negative position replaces the whole list, and a position past the end is clamped so the
     * new ids are appended. Capacity for the combined length is ensured before any element is
     * moved.
     */
    private void addToPlayList(int[] list, int position) {
        int addlen = list.length;
        if (position < 0) { // overwrite
            mPlayListLen = 0;
            position = 0;
        }
        ensurePlayListCapacity(mPlayListLen + addlen);
        if (position > mPlayListLen) {
            position = mPlayListLen;
        }

        // move part of list after insertion point
        int tailsize = mPlayListLen - position;
        for (int i = tailsize; i > 0; i--) {
            mPlayList[position + i] = mPlayList[position + i - addlen];
        }

        // copy list into playlist
        for (int i = 0; i < addlen; i++) {
            mPlayList[position + i] = list[i];
        }
        mPlayListLen += addlen;
    }

    /**
     * Same doubling as ensurePlayListCapacity, written as a shift: a request for 3 slots allocates
     * 6 and copies the first mShrinkAlbumListLen entries.
     */
    private void ensureShrinkAlbumListCapacity(int size) {
        if (mShrinkAlbumList == null || size > mShrinkAlbumList.length) {
            int[] newlist = new int[size << 1];
            int len = mShrinkAlbumListLen;
            if (mShrinkAlbumList != null) {
                for (int i = 0; i < len; i++) {
                    newlist[i] = mShrinkAlbumList[i];
                }
            }
            mShrinkAlbumList = newlist;
        }
    }

    private void ensureAlbumListCapacity(int size) {
        if (mAlbumList == null || size > mAlbumList.length) {
            int[] newlist = new int[size << 1];
            int len = mAlbumListLen;
            if (mAlbumList != null) {
                for (int i = 0; i < len; i++) {
                    newlist[i] = mAlbumList[i];
                }
            }
            mAlbumList = newlist;
        }
    }

    /**
     * Appends one id under the service's monitor, growing the array first so the write at
     * mAlbumListLen stays in range.
     */
    @SuppressWarnings("unused")
    private void addToAlbumList(int id) {
        synchronized (this) {
            ensureAlbumListCapacity(mAlbumListLen + 1);
            mAlbumList[mAlbumListLen++] = id;
        }
    }

    /**
     * Same insertion rules as addToPlayList: a negative position overwrites the list, and an
     * oversized position appends.
     */
    private void addToAlbumList(int[] list, int position) {
        int addlen = list.length;
        if (position < 0) { // overwrite
            mAlbumListLen = 0;
            position = 0;
        }
        ensureAlbumListCapacity(mAlbumListLen + addlen);
        if (position > mAlbumListLen) {
            position = mAlbumListLen;
        }

        // move part of list after insertion point
        int tailsize = mAlbumListLen - position;
        for (int i = tailsize; i > 0; i--) {
            mAlbumList[position + i] = mAlbumList[position + i - addlen];
        }

        // copy list into album list
        for (int i = 0; i < addlen; i++) {
            mAlbumList[position + i] = list[i];
        }
        mAlbumListLen += addlen;
    }

    /**
     * Counts how many times the id changes from index 0 through position, giving the album index
     * of that entry. For {7,7,3,3,9} and position 3 the only change is at index 2, so it returns
     * 1. It returns -1 for an empty play list or a position at or past mAlbumListLen.
     */
    private int getAlbumPos(int[] list, int position) {
        if (mPlayListLen <= 0) {
            return -1;
        }

        int pos = 0;
        int prealbum = list[0];
        if (position >= mAlbumListLen) {
            return -1;
        }
        for (int i = 0; i <= position; i++) {
            int id = list[i];
            if (id != prealbum) {
                pos++;
                prealbum = id;
            }
        }

        return pos;
    }

    /**
     * Returns the first index after position whose id differs, or 0 when none differs, which wraps
     * to the start. For {7,7,3}: position 0 gives 2, and position 2 gives 0.
     */
    private int getNextAlbumPos(int[] list, int position) {
        int prealbum = list[position];
        for (int i = position + 1; i < mAlbumListLen; i++) {
            if (list[i] != prealbum) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Scans backward for an index whose id differs from the current one and that starts its run:
     * it is index 0, or its left neighbour differs. For {7,7,3,3} and position 3 it returns 0.
     * When nothing is found, for example at position 0, it wraps to mAlbumListLen - 1.
     */
    private int getPrevAlbumPos(int[] list, int position) {
        int prealbum = list[position];
        for (int i = position - 1; i >= 0; i--) {
            if (list[i] != prealbum) {
                if (i == 0) {
                    return i;
                } else if (list[i - 1] != list[i]) {
                    return i;
                }
            }
        }
        return (mAlbumListLen - 1);
    }

    /**
     * Collapses runs of equal ids into one entry each, so {7,7,3,3,7} becomes {7,3,7} with length
     * 3. Because pre starts at -1, a leading id of -1 is treated as a repeat and skipped.
     */
    @SuppressWarnings("unused")
    private void shrinkAlbumList(int[] list, int len) {
        int pre = -1;
        mShrinkAlbumListLen = 0;
        for (int i = 0, j = 0; i < len; i++) {
            if (pre != list[i]) {
                pre = list[i];
                ensureShrinkAlbumListCapacity(mShrinkAlbumListLen + 1);
                mShrinkAlbumList[j] = list[i];
                j++;
                mShrinkAlbumListLen++;
            }
        }
    }

    /**
     * Turns the tuner on. It reuses the controller's frequency when that is not 0, and otherwise
     * the last known mFreq, starting at 87500.
     */
    public void play() {
        FMLog.d(TAG, "play()");
        mFMBusy = true;
        // Without a controller getFreq() returns FMDef.FREQUENCE_START, which is nonzero-checked
        // and then copied into mFreq like any controller frequency.
        if (getFreq() != 0) {
            if (mFreq != getFreq()) {
                mFreq = getFreq();
            }
        }
        turnOn(mFreq);

        mFMBusy = false;
    }
    
    private IFMBtsUtils mFmBtsUtils = null;
    
    /**
     * Loads FMBtsUtils by class name on first use and caches the instance. If loading fails, the
     * stack trace is printed, null is returned, and the next call tries again.
     */
    private IFMBtsUtils getFMBtsUtils() {
        try {
            if (mFmBtsUtils == null) {
                mFmBtsUtils = (IFMBtsUtils)getClassLoader()
                        .loadClass("com.htc.fm.FMBtsUtils").newInstance();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mFmBtsUtils;
    }
    
    /**
     * Uses the same lazy load as getFMBtsUtils. Success or failure of startBts is reported only in
     * the log, and any exception is caught and printed.
     */
    private void startBts() {
        FMLog.d(TAG, "!!!! service.startBts() - start");
        try {
            if (mFmBtsUtils == null) {
                mFmBtsUtils = (IFMBtsUtils)getClassLoader()
                        .loadClass("com.htc.fm.FMBtsUtils").newInstance();
            }
            if (mFmBtsUtils == null)
                return;

            if (mFmBtsUtils.startBts(this)) {
                FMLog.d(TAG, "!!!! @@@@ service.startBts() - ok");
            } else {
                FMLog.e(TAG, "!!!! @@@@ service.startBts() - failed");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        FMLog.d(TAG, "!!!! service.startBts() - end");
    }

    /**
     * Lazily loads the helper like startBts and asks it to reset the audio path; exceptions are
     * printed and swallowed.
     */
    private void resetAudioPath() {
        FMLog.d(TAG, "[FM]!!!! @@@@ service.resetAudioPath() - start");
        try {
            if (mFmBtsUtils == null) {
                mFmBtsUtils = (IFMBtsUtils)getClassLoader()
                        .loadClass("com.htc.fm.FMBtsUtils").newInstance();
            }
            if (mFmBtsUtils == null)
                return;

            mFmBtsUtils.resetAudioPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FMLog.d(TAG, "!!!! @@@@ service.resetAudioPath() - end");
    }
    
    /**
     * Stops playback.
     */
    public void turnOff() {
        // The helper's notification is cancelled even when fmTurnOff returned early because the
        // tuner was not in STATE_ON.
        FMLog.d(TAG, "[FMRadioService] turnOff");
        fmTurnOff();
        
        IFMBtsUtils fmBtsUtils = getFMBtsUtils();
        if (fmBtsUtils != null) {
            fmBtsUtils.cancelNotification(this);
        }
        
    }

    /**
     * Pauses playback (call play() to resume)
     */
    public void pause() {
        // The audio path is reset before the tuner is turned off. The FF/RW repeat check runs
        // whether or not the tuner was on.
        if (true == isBroadcasting()) {
            resetAudioPath();
            turnOff();
        }
        checkIfStopFFRWRepeat();
    }

    /**
     * Returns whether something is currently playing
     * 
     * @return true if it's playing.
     */
    public boolean isBroadcasting() {
        // Reports false while no controller exists; otherwise it returns the controller's
        // on-status.
        if (mFMController == null) {
            return false;
        }
        return mFMController.isStatusOn();
    }

    /**
     * With no controller, getAudioPath, getState and getCmdState all return 0, and the volume
     * handler compares that value against STATE_ON and CMD_READY.
     */
    public int getAudioPath() {
        if (mFMController == null) {
            return 0;
        }
        return mFMController
                .getAudioPath();
    }

    public int getState() {
        if (mFMController == null) {
            return 0;
        }
        return mFMController.getState();
    }

    public int getCmdState() {
        if (mFMController == null) {
            return 0;
        }
        return mFMController.getCmdState();
    }    
    
    /**
     * Same result as getFrequency: FMDef.FREQUENCE_START without a controller, otherwise the
     * controller's current frequency.
     */
    public int getFreq() {
        return (mFMController == null) ? FMDef.FREQUENCE_START : mFMController.getFrequency();
    }

    /**
     * -1 marks "no controller" for both RSSI getters; an empty string plays that role for RDS
     * text.
     */
    public int getRssi() {
        return (mFMController == null) ? -1 : mFMController.getRssi();
    }

    public int getRawRssi() {
        return (mFMController == null) ? -1 : mFMController.getRawRssi();
    }

    public String getRdsData() {
        return (mFMController == null) ? "" : mFMController.getRdsData();
    }

    public boolean isRssiEnabled() {
        return (mFMController == null) ? false : mFMController.isRssiOn();
    }

    public boolean isRdsEnabled() {
        return (mFMController == null) ? false : mFMController.isRdsOn();
    }

    /**
     * Created lazily and kept for the life of the service; restorePresetAdapter creates it on
     * first use.
     */
    private FMPresetAdapter mFMPresetAdapter = null;
    private void createPresetAdapter() { 
        if (null == mFMPresetAdapter) {
            mFMPresetAdapter = new FMPresetAdapter(this);
        }
    }
    
    /**
     * Called before each preset step and on "FMRadio" unbind, so the adapter reloads its state
     * with restore(false) first.
     */
    private void restorePresetAdapter() {
        createPresetAdapter();
        mFMPresetAdapter.restore(false);
    }

    /**
     * Tunes to the previous preset
     */
    public void prev() {
        // Finds the preset before FMDef.Frequency and saves it as now playing. It reloads that
        // state into FMTunerController and sets IsRequestTune before tune(), so the flag is in
        // place when tuning starts. When no preset is found, nothing changes.
        FMLog.d(TAG, "[FMRadioService][FMTuner] service.prev() - start");

        restorePresetAdapter();
        Preset preset = mFMPresetAdapter.previous(FMDef.Frequency);

        if (null != preset) {
            FMUtils.saveNowPlaying(preset);
            FMTunerController.reloadNowPlaying(this);
            FMTunerController.IsRequestTune = true;
            tune(preset.freq);
            FMLog.d(TAG, "[FMRadioService][FMTuner] service.prev() - " + preset);
            FMLog.d(TAG, "[FMRadioService][FMTuner] service.prev() - end");
        }
    }

    /**
     * Tunes to the next preset
     */
    public void next() {
        // Same flow as prev(), but it takes the preset after FMDef.Frequency.
        FMLog.d(TAG, "[FMRadioService][FMTuner] service.next() - start");

        restorePresetAdapter();
        Preset preset = mFMPresetAdapter.next(FMDef.Frequency);
        if (null != preset) {
            FMUtils.saveNowPlaying(preset);

            FMTunerController.reloadNowPlaying(this);
            FMTunerController.IsRequestTune = true;
            tune(preset.freq);
            FMLog.d(TAG, "[FMRadioService] service.next() - " + preset);
            FMLog.d(TAG, "[FMRadioService] service.next() - end");
        }
    }

    /**
     * Each message seeks once and queues the same code 500 ms later, so a seek runs every half
     * second until the code is removed by FFSTOP/RWSTOP or in onDestroy.
     */
    Handler mFFSeekHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_FFSEEK_UP: {
                    FMLog.v(TAG, "!!!! @@@@@@ #### mFFSeekHandler - WHAT_FFSEEK_UP");
                    seekUp();
                    sendEmptyMessageDelayed(WHAT_FFSEEK_UP, 500);
                    break;
                }

                case WHAT_FFSEEK_DOWN: {
                    FMLog.v(TAG, "!!!! @@@@@@ #### mFFSeekHandler - WHAT_FFSEEK_DOWN");
                    seekDown();
                    sendEmptyMessageDelayed(WHAT_FFSEEK_DOWN, 500);
                    break;
                }

            }
        }
    };

    /**
     * Sends the first seek at once; the handler then repeats it every 500 ms.
     */
    public void ffSeekUp() {
        mFFSeekHandler.sendEmptyMessage(WHAT_FFSEEK_UP);
    }

    public void ffSeekDown() {
        mFFSeekHandler.sendEmptyMessage(WHAT_FFSEEK_DOWN);
    }

    /**
     * Stops any running chain first, which also resets mRepcnt, so only one FF_RW chain exists;
     * the first tick follows 260 ms later.
     */
    private void startFFRWRepeat(int type) {
        stopFFRWRepeat();

        mFFRWRepeat = type;
        Message msg = mMediaplayerHandler.obtainMessage(FF_RW);
        mMediaplayerHandler.sendMessageDelayed(msg,
                260);
    }

    private void stopFFRWRepeat() {
        mRepcnt = 0;
        mMediaplayerHandler.removeMessages(FF_RW);
        mFFRWRepeat = FFRW_REPEAT_NONE;
    }

    /**
     * Leaves the repeat running while mSeeking is true; otherwise it clears the mode, the counter
     * and any queued tick.
     */
    private void checkIfStopFFRWRepeat() {
        if (mFFRWRepeat != FFRW_REPEAT_NONE) {
            if (!mSeeking) {
                stopFFRWRepeat();
            }
        }
    }

    /**
     * Frame 0 is this method itself, so the header names frame 1, the caller, and frames 1 to 5
     * are listed. A three-frame stack gives the header plus frames 1 and 2. With fewer than two
     * frames the result is "".
     */
    public static String getOneLineInfo() {
        StackTraceElement[] ste = new Throwable().getStackTrace();
        String result = "";
        if (ste.length >= 2) {
            result = "@#@#@#@#@# [" + ste[1].getMethodName() + "] \n";
            for (int i = 1; i < ste.length && i < 6; i++) {
                result += "@#@#@#@#@#  (" + i + ") " + ste[i].getFileName()
                        + ", Func:" + ste[i].getMethodName() + ", Line:"
                        + ste[i].getLineNumber() + " \n";
            }
        }
        return result;
    }

    public void setMute() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Only a nonzero volume is saved, so a second setMute while already muted keeps the
        // earlier level. For example, volume 7 saves 7; a later call at 0 leaves 7.
        if (volume > 0) {
            mVolumeBe4Mute = volume;
        }
        FMLog.i(TAG, "[FMRadioService] setMute() mVolumeBe4Mute(" + mVolumeBe4Mute + ")");
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
    }

    public void setUnMute() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        FMLog.i(TAG, "@# setUnMute() mVolumeBe4Mute(" + mVolumeBe4Mute + ") - start");

        // A nonzero current volume is taken as the level to keep. If nothing has ever been saved,
        // half the maximum is used, with integer division: a maximum of 15 gives 7.
        if (volume > 0) {
            mVolumeBe4Mute = volume;
        }

        if (mVolumeBe4Mute <= 0) {
            mVolumeBe4Mute = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;
        }

        FMLog.i(TAG, "@# setUnMute() mVolumeBe4Mute(" + mVolumeBe4Mute + ") - end");
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolumeBe4Mute,
                AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * The audio-output and RDS/RSSI setters below forward to the controller and do nothing without
     * one.
     */
    public void setSpeakerOut() {
        if (mFMController != null) {
            mFMController.setSpeakerOut();
        }
    }

    public void setHeadsetOut() {
        if (mFMController != null) {
            mFMController.setHeadsetOut();
        }
    }

    public void diableAudio() {
        if (mFMController != null) {
            mFMController.disableAudio();
        }
    }
    
    /**
     * Without a controller this returns 1 for the audio mode; getBand falls back to FMDef.BAND.
     */
    public int getAudioMode() throws RemoteException {
        return (mFMController == null) ? 1 : mFMController.getAudioMode();
    }

    public int getBand() throws RemoteException {
        return (mFMController == null) ? FMDef.BAND : mFMController.getBand();
    }

    public int getFrequency() throws RemoteException {
        return (mFMController == null) ? FMDef.FREQUENCE_START : mFMController.getFrequency();
    }

    public int getPresetId() throws RemoteException {
        return (mFMController == null) ? -1 : mFMController.getPresetId();
    }

    public void setRdsOff() throws RemoteException {
        if (mFMController != null) {
            mFMController.setRdsOff();
        }
    }

    public void setRdsOn() throws RemoteException {
        if (mFMController != null) {
            mFMController.setRdsOn();
        }
    }

    public void setRssiOff() {
        if (mFMController != null) {
            mFMController.setRssiOff();
        }
    }

    public void setRssiOn() {
        if (mFMController != null) {
            mFMController.setRssiOn();
        }
    }

    public void seekUp() {
        if (mFMController != null) {
            mFMController.seekUp();
        }
    }

    public void seekDown() {
        if (mFMController != null) {
            mFMController.seekDown();
        }
    }

    public void tune(int freq) {
        if (mFMController != null) {
            mFMController.tune(freq);
        }
    }

    public boolean isMute() {
        return (mFMController == null) ? false : mFMController.isMute();
    }

    public void setMono() {
        if (mFMController != null) {
            mFMController.setMono();
        }
    }

    public void setStereo() {
        if (mFMController != null) {
            mFMController.setStereo();
        }
    }

    public void updateCmdStateComplete(int cmdState) {
        if (mFMController != null) {
            mFMController.updateCmdStateComplete(cmdState);
        }
    }

    public void scan() {
        if (mFMController != null) {
            mFMController.scan();
        }
    }

    public void stopScan() {
        if (mFMController != null) {
            mFMController.stopScan();
        }
    }

    public boolean isScanning() {
        return (mFMController == null) ? false : mFMController.isScanning();
    }

    public int getFirstPresetId() {
        return (mFMController == null) ? -1 : mFMController.getFirstPresetId();
    }

    public String getStateMessage() {
        return (mFMController == null) ? null : mFMController.getStateMessage();
    }

    /**
     * Both warning texts come from string resources, so they follow the device locale.
     */
    public String getHeadsetWarningMessage() {
        return getResources().getString(R.string.fm_dialog_no_headset_msg);
    }

    public String getAirModeWarningMessage() {
        return getResources().getString(R.string.fm_dialog_airplane_msg);
    }

    /**
     * Forwarded only when a controller exists, and logged at error level either way.
     */
    public void setAudoPrescanEnabled(boolean enabled) {
        if (mFMController != null) {
            FMLog.e(TAG, "[FMRadioService][FMTuner] setAutoPrescanEnabled(" + enabled + ")");
            mFMController.setAudoPrescanEnabled(enabled);
        }
    }

    public boolean isHeadsetPlugged() {
        return FMUtils.isHeadsetPlugged();
    }

    /**
     * Each method forwards to the service. Calls from other processes run on binder threads rather
     * than the thread that runs this service's Handlers.
     */
    private final IFMRadioService.Stub mBinder = new IFMRadioService.Stub() {
        // Exposes the private turnOn directly, so a client's freq is used as given, without
        // play()'s refresh of mFreq.
        public void turnOn(int freq) {
            FMRadioService.this.turnOn(freq);
        }

        public boolean isBroadcasting() {
            return FMRadioService.this.isBroadcasting();
        }

        public void turnOff() {
            FMRadioService.this.turnOff();
        }

        public void pause() {
            FMRadioService.this.pause();
        }

        public void play() {
            FMRadioService.this.play();
        }

        public void prev() {
            FMRadioService.this.prev();
        }

        public void next() {
            FMRadioService.this.next();
        }

        public void setMute() {
            FMRadioService.this.setMute();
        }

        public void setUnMute() {
            FMRadioService.this.setUnMute();
        }

        public void setSpeakerOut() {
            FMRadioService.this.setSpeakerOut();
        }

        public void setHeadsetOut() {
            FMRadioService.this.setHeadsetOut();
        }
        
        public void diableAudio() {
            FMRadioService.this.diableAudio();
        }
        
        public int getAudioPath() {
            return FMRadioService.this.getAudioPath();
        }

        public int getState() {
            return FMRadioService.this.getState();
        }

        public int getCmdState() {
            return FMRadioService.this.getCmdState();
        }
        
        public int getFreq() {
            return FMRadioService.this.getFreq();
        }

        public int getRssi() {
            return FMRadioService.this.getRssi();
        }

        public int getRawRssi() {
            return FMRadioService.this.getRawRssi();
        }

        // getRds and getRdsData both return the controller's RDS text.
        public String getRds() {
            return FMRadioService.this.getRdsData();
        }

        public boolean isRssiEnabled() {
            return FMRadioService.this.isRssiEnabled();
        }

        public boolean isRdsOn() {
            return FMRadioService.this.isRdsEnabled();
        }

        public void tune(int freq) {
            FMRadioService.this.tune(freq);
        }

        public void seekUp() {
            FMRadioService.this.seekUp();
        }

        public void seekDown() {
            FMRadioService.this.seekDown();
        }

		@Override
		public int getAudioMode() throws RemoteException {
			return FMRadioService.this.getAudioMode();
		}
		
		@Override
		public int getBand() throws RemoteException {
			return FMRadioService.this.getBand();
		}

		@Override
		public int getFrequency() throws RemoteException{
			return FMRadioService.this.getFrequency();
		}

		@Override
		public int getPresetId() throws RemoteException{
			return FMRadioService.this.getPresetId();
		}

		@Override
		public String getRdsData() throws RemoteException{
			return FMRadioService.this.getRdsData();
		}

		@Override
		public boolean isMute() throws RemoteException{
			return FMRadioService.this.isMute();
		}

		@Override
		public boolean isRdsEnabled() throws RemoteException{
			return FMRadioService.this.isRdsEnabled();
		}

		@Override
		public void setRdsOff() throws RemoteException{
			FMRadioService.this.setRdsOff();
		}

		@Override
		public void setRdsOn() throws RemoteException{
			FMRadioService.this.setRdsOn();
		}

		@Override
		public void setRssiOff() throws RemoteException{
			FMRadioService.this.setRssiOff();
		}

		@Override
		public void setRssiOn() throws RemoteException{
			FMRadioService.this.setRssiOn();
		}

		@Override
		public void setMono() throws RemoteException{
			FMRadioService.this.setMono();
		}

		@Override
		public void setStereo() throws RemoteException{
			FMRadioService.this.setStereo();
		}

		@Override
		public void updateCmdStateComplete(int cmdState) throws RemoteException{
			FMRadioService.this.updateCmdStateComplete(cmdState);
		}

		@Override
		public void scan() throws RemoteException{
			FMRadioService.this.scan();
		}

		@Override
		public void stopScan() throws RemoteException{
			FMRadioService.this.stopScan();
		}

		@Override
		public boolean isScanning() throws RemoteException{
			return FMRadioService.this.isScanning();
		}

		@Override
		public int getFirstPresetId() throws RemoteException{
			return FMRadioService.this.getFirstPresetId();
		}

		@Override
		public String getStateMessage() throws RemoteException{
			return FMRadioService.this.getStateMessage();
		}

		@Override
		public void setAudoPrescanEnabled(boolean enabled) throws RemoteException{
			FMRadioService.this.setAudoPrescanEnabled(enabled);
		}

        public boolean isHeadsetPlugged() {
            return FMRadioService.this.isHeadsetPlugged();
        }
        
        public String getHeadsetWarningMessage() {
            return FMRadioService.this.getHeadsetWarningMessage();
        }
        
        public String getAirModeWarningMessage() {
            return FMRadioService.this.getAirModeWarningMessage();
        }
        
        // Forwards a preset row id so the controller can refresh that preset.
        public void onPresetUpdated(int rowId) {
            FMRadioService.this.onPresetUpdated(rowId);
        }

        
    };

    /**
     * Permanent or transient focus loss pauses the radio unless a call is ringing or active; in
     * that case the phone listener mutes instead. Ducking is ignored, and regaining focus only
     * logs, so playback does not restart by itself.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {

                    TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
                    if(tm == null){
                        FMLog.d(TAG, "[FMRadioService] OnAudioFocusChangeListener onAudioFocusChange() TelephonyManager NULL");
                        return;
                    }

                    switch(focusChange)
                    {
                    	case AudioManager.AUDIOFOCUS_GAIN:
                            Log.d(TAG, "[onAudioFocusChange] received AUDIOFOCUS_GAIN");
                        break;
                    	case AudioManager.AUDIOFOCUS_LOSS:
                            Log.d(TAG, "[onAudioFocusChange] received AUDIOFOCUS_LOSS");
                            if (TelephonyManager.CALL_STATE_OFFHOOK != tm.getCallState()
                                    && TelephonyManager.CALL_STATE_RINGING != tm.getCallState()) {
                                FMRadioService.this.pause();
                            }
                        break;
                    	case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            Log.d(TAG, "[onAudioFocusChange] received AUDIOFOCUS_LOSS_TRANSIENT");
                            if (TelephonyManager.CALL_STATE_OFFHOOK != tm.getCallState()
                                    && TelephonyManager.CALL_STATE_RINGING != tm.getCallState()) {
                                FMRadioService.this.pause();
                            }
                        break;

                    	case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            Log.d(TAG, "[onAudioFocusChange] received AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                        break;
                        default:
                            Log.e(TAG, "[onAudioFocusChange] Unknown audio focus change code");
                    }
                }
            };

	/**
	 * Forwards the row id to the controller; does nothing without one.
	 */
	public void onPresetUpdated(int rowId) {
		if (mFMController != null) {
			mFMController.onPresetUpdated(rowId);
		}
	}
	
    /**
     * Broadcasts pause requests to other players, then abandons and re-requests music-stream focus
     * with the same listener so it stays registered only once. mAudioManager is first set here,
     * which is why fmTurnOff and onDestroy check it for null.
     */
    private void pauseOtherPlayer() {
        // Pause video playback.
        Intent intent_pause_video = new Intent("com.htc.album.VIDEO_PLAYBACK_CMD");
        intent_pause_video.putExtra("command", "pause");
        sendBroadcast(intent_pause_video);

        // Pause HTC Music playback.
        Intent intent_pause_music = new Intent(
                SERVICECMD);
        intent_pause_music.putExtra("command",
                "pause");
        sendBroadcast(intent_pause_music);

        // Pause KKBOX playback.
        Intent intent_pause_kkbox = new Intent("kkbox.media.action.pause");
        sendBroadcast(intent_pause_kkbox);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		if(mAudioManager != null){
			mAudioManager.abandonAudioFocus(mAudioFocusListener);
			mAudioManager.requestAudioFocus(mAudioFocusListener,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
		}
    }
}
