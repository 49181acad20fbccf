/*
 * Runs an FM radio session as a started service. Start intents either go to a radio command queue
 * through sendToRadioService or are posted to a handler thread, and UI updates go out as
 * broadcasts of the UI update action. sendToRadioService uses the turning, seeking, tuningChannel
 * and rivaLocked flags to drop commands while one of the same kind is pending. timeoutEvent and
 * unlockStateMachineFlag clear those flags again. A scan is a chain of steps: scan tunes to the
 * start frequency, onFreqChanged clears the non-favorite presets and starts seeking, and each
 * onSeek result stores a station and seeks again until the seek wraps. Every UI message passes
 * through sendMessageToUi, which adds the shared frequency, signal, speaker, lock and mute state.
 */
package com.htc.fm.uiservice;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.htc.fm.R;
import com.htc.fm.storage.database.AsyncPresetController;
import com.htc.fm.storage.database.DatabaseUris;
import com.htc.fm.storage.database.Preset;
import com.htc.fm.storage.database.PresetController;
import com.htc.fm.storage.prefs.FavoriteStore;
import com.htc.fm.storage.prefs.LastFreqStore;
import com.htc.fm.storage.prefs.PlayTypeStore;
import com.htc.fm.storage.prefs.PowerStore;
import com.htc.fm.uiutil.FmRadioUtil;
import com.htc.fm.uiutil.LogHelper;
import com.htc.fm.uiservice.receiver.AirplaneModeReceiver;
import com.htc.fm.uiservice.receiver.FMDriverStateReceiver;
import com.htc.fm.uiservice.receiver.HeadsetReceiver;
import com.htc.fm.uiservice.receiver.MediaButtonsReceiver;
import com.htc.fm.uiservice.receiver.PowerOffReceiver;
import com.htc.fm.uiservice.receiver.UnlockScreenReceiver;

import java.util.ArrayList;
import java.util.List;

public class UIService extends Service {
    /**
     * Read once when the class loads. It picks the turn-on extra: 1 when true and -1 otherwise, in
     * both switchFMRadioState and sendToRadioService.
     */
    private static final boolean isJapanBand = FmRadioUtil.isJapanBand();

    /**
     * Loaded from PowerStore in onCreate. While it is false, sendToRadioService drops every
     * command except turn on and turn off, and the power replies report all_channel_size as -1.
     */
    boolean powerOn = false;
    /**
     * Within this class it is only cleared, when onStartCommand receives command 2.
     */
    boolean channelSelectPending = false;
    /**
     * When true, a turn-off leaves the audio path alone instead of broadcasting the disable intent
     * before the turn-off command.
     */
    boolean forceTurnOff = false;
    /**
     * While true, sendToRadioService drops every command with no reply to the UI. Its value goes
     * into every UI bundle as riva_lock_state.
     */
    boolean rivaLocked = false;
    /**
     * Read from the wired headset state in onCreate. Turn-on needs it to be true, and
     * useHeadsetOrSpeaker does nothing while it is false.
     */
    boolean headsetPlugged = false;
    /**
     * prepareToScan covers the time from scan() until the first tune callback. scanning then
     * covers the seek chain. onStartCommand drops commands 112 and 113 while either flag is set.
     */
    boolean prepareToScan = false;
    boolean scanning = false;
    /**
     * When set, the next onSeek during a scan ends the scan whatever frequency comes back. scan()
     * resets it to false.
     */
    boolean scanStopping = false;
    /**
     * turning, seeking and tuningChannel each allow one command of their kind in flight;
     * sendToRadioService sets them.
     */
    boolean turning = false;
    boolean seeking = false;
    boolean tuningChannel = false;
    /**
     * Only sendTransientMuteToUi writes it here. sendMessageToUi copies it into every UI bundle.
     */
    boolean transientMute = false;
    /**
     * Frequencies found during the current scan, in seek order; scan clears the list.
     */
    private ArrayList<Integer> scanFrequencies = new ArrayList<Integer>();

    /**
     * -1 means no pending selection. onStartCommand sets it from the intent extra, and onTurnOn
     * tunes to it once and resets it to -1.
     */
    private int userSelectedChannel = -1;

    /**
     * -1 until a frequency is loaded or reported. sendMessageToUi sends it as freq unless
     * previousNextFrequency holds a target.
     */
    int currentFrequency = -1;
    /**
     * -1 means no previous/next target; otherwise sendMessageToUi reports this value instead of
     * currentFrequency.
     */
    int previousNextFrequency = -1;
    /**
     * Only read in this class. On a timeout, an in-band value becomes both the stored last
     * frequency and currentFrequency.
     */
    int hardwareCallbackFrequency = -1;

    /**
     * Its isFavorite flag picks which list PresetController.getPosition counts track positions in.
     * scanComplete, checkAndCorrectPlayType and onStartCommand change it.
     */
    PlayTypeStore favoriteStore;
    LastFreqStore frequencyStore;
    AudioManager audioManager;
    AudioPathController audioRouter;
    UIServiceHandler uiHandler;
    ChannelInfo rdsFormatter;
    /**
     * Every command that sendToRadioService accepts is added here. onDestroy's direct startService
     * call is the only path that sends a radio command without it.
     */
    ServiceQueueController radioCommandQueue;
    LockScreenController lockScreenController;
    private FMRadioServiceIntentBuilder intentDispatcher;
    private NotificationController notificationHelper;
    private TelephonyManager telephonyManager;
    private CallStateListener phoneStateListener;
    PowerStore settingsStore;
    private HandlerThread uiHandlerThread;

    /**
     * The receivers and handlers keep a reference back to this service. register() adds the
     * receivers in onCreate and unregister() removes them in onDestroy. radioStateReceiver also
     * supplies rssi and stereo for every UI bundle.
     */
    private final FMDriverStateReceiver radioStateReceiver = new RadioEventListener(this);
    private AirplaneModeReceiver playbackReceiver = new AirplaneModeCallback(this);
    private HeadsetReceiver phoneReceiver = new HeadsetModeCallback(this);
    Handler messageHandler = new AudioHandler(this);
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusListener(this);
    private PowerOffReceiver screenReceiver = new PowerOffCallback(this);
    /**
     * Receives the results of the asynchronous preset lookups. The message codes are 104 for the
     * notification, 105 for RDS text and 106 for the lock screen.
     */
    private Handler uiCallbackHandler = new AsyncHandler(this);
    private UnlockScreenReceiver connectivityReceiver = new ScreenUnlockCallback(this);

    static {
        LogHelper.logDebug("[UISERVICE]UIService", "JAPAN_BAND: " + isJapanBand);
    }

    /* package */final void useHeadsetOrSpeaker() {
        // Broadcasts the enable-audio-path intent for the route the router reports: 1 for speaker
        // and 0 otherwise. timeoutEvent calls it after a turn-off times out. Without a headset
        // nothing is broadcast.
        LogHelper.logDebug("[UISERVICE]UIService",
                "useHeadsetOrSpeaker() isSpeaker: "
                        + audioRouter.isSpeaker());

        if (!headsetPlugged) {
            LogHelper.logWarn("[UISERVICE]UIService",
                    "  useHeadsetOrSpeaker() headset unplug, skip!");
            return;
        }

        if (audioRouter.isSpeaker()) {
            sendBroadcast(AudioPathController.getEnableAudioPathIntent(1));
        } else {
            sendBroadcast(AudioPathController.getEnableAudioPathIntent(0));
        }
    }

    /* package */final void setTrackInfoToUi(int freq, Bundle dataToUI) {
        // Adds current_track and total_track to the bundle from PresetController.getPosition,
        // within the active list. Both values are copied only when the lookup returns two positive
        // numbers: {3, 10} gives 3/10, while {0, 10} or null gives -1/-1. A null bundle only logs.
        LogHelper.logDebug("[UISERVICE]UIService",
                "+setTrackInfoToUi() freq: " + freq + ", bundle: " + dataToUI);

        if (null != dataToUI) {
            int[] track = PresetController.getPosition(this, freq, favoriteStore.isFavorite());

            if ((null != track) && (0 < track[0]) && (0 < track[1])) {
                LogHelper.logDebug("[UISERVICE]UIService",
                        "  setTrackInfoToUi() track: " + track[0] + "/" + track[1]);

                dataToUI.putInt("current_track", track[0]);
                dataToUI.putInt("total_track", track[1]);
            } else {
                LogHelper.logDebug("[UISERVICE]UIService", "  setTrackInfoToUi() track: -1/-1");

                dataToUI.putInt("current_track", -1);
                dataToUI.putInt("total_track", -1);
            }
        }

        LogHelper.logDebug("[UISERVICE]UIService", "-setTrackInfoToUi()");
    }

    private void reactIntent(Intent intent) {
        // Posts the intent's extras to uiHandler, using the extras' command as the message code; a
        // missing command reads as 0. Intents with no extras are ignored. uiHandler must already
        // exist, so this only works after onCreate has finished.
        LogHelper.logDebug("[UISERVICE]UIService", "reactIntent()");
        Bundle extras = intent.getExtras();
        if (null != extras) {
            Message uiMessage = this.uiHandler.obtainMessage();
            uiMessage.what = extras.getInt("command");
            uiMessage.obj = extras;
            uiHandler.sendMessage(uiMessage);
        }
    }

    /* package */final void sendMessageToUi(Bundle bundle) {
        // Changes the caller's bundle in place before broadcasting it. freq prefers a pending
        // previous/next target: with currentFrequency 900 and previousNextFrequency 1015 the UI
        // receives 1015, and with previousNextFrequency -1 it receives 900.
        LogHelper.logDebug("[UISERVICE]UIService",
                "sendMessageToUi() bundle: " + bundle + ", currentFrequency: "
                        + currentFrequency + ", previousNextFrequency: "
                        + previousNextFrequency + ", HardwareCallbackFrequency: "
                        + hardwareCallbackFrequency);

        Intent intent = new Intent("com.htc.fmradio.uiupdate");

        int dataFreq = currentFrequency;
        if (-1 != previousNextFrequency) {
            dataFreq = previousNextFrequency;
        }

        bundle.putInt("freq", dataFreq);
        bundle.putInt("rssi", radioStateReceiver.getRssi());
        bundle.putBoolean("stereo", radioStateReceiver.isStereo());
        bundle.putBoolean("speaker", audioRouter.isSpeaker());
        bundle.putBoolean("riva_lock_state",this.rivaLocked);
        bundle.putBoolean("transient_mute",this.transientMute);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    private void scanComplete(List<Integer> foundFrequencies) {
        LogHelper.logDebug("[UISERVICE]UIService",
                "+scanComplete() count: " + foundFrequencies.size());

        // onSeek adds every seek result to the list, including the out-of-band stopFrequency +
        // 1000. That value is removed here so it can never be the first station tuned. Passing an
        // Integer makes remove(Object) drop the value itself and not an index.
        Integer overStopFreq = new Integer(FmRadioUtil.stopFrequency + 1000);
        if ((foundFrequencies.size() > 0) && foundFrequencies.contains(overStopFreq)) {
            // remove overstopping in foundFrequencies
            foundFrequencies.remove(overStopFreq);
        }

        // With stations found, the play type switches to the scan list and the first one is tuned.
        // With none, it switches to favorites only if count[2] (read as the favorite count in
        // checkAndCorrectPlayType) is positive, and the stored last frequency is tuned.
        if (foundFrequencies.size() > 0) {
            this.favoriteStore.setFavorite(false);
            Integer firstFreq = foundFrequencies.get(0);
            tune(firstFreq);
        } else {
            // Counts are read as {all, scan, favorite}, the same layout checkAndCorrectPlayType
            // uses. A null result keeps the current play type.
            int[] count = PresetController.getCounts(this);
            if ((null != count) && (0 < count[2])) {
                this.favoriteStore.setFavorite(true);
            }
            tune(frequencyStore.getFreq());
        }

        LogHelper.logDebug("[UISERVICE]UIService",
                "-scanComplete() count: " + foundFrequencies.size());
    }

    /* package */final void switchFMRadioState(boolean isTurnOff) {
        // Builds a turn-off (command 2) or turn-on intent and sends it through sendToRadioService,
        // so the usual turning, rivaLocked and power checks apply. On turn-on the band value is
        // set again by sendToRadioService once the command is accepted.
        LogHelper.logDebug("[UISERVICE]UIService",
                "switchFMRadioState() isTurnOff: " + isTurnOff);

        Intent intent = null;
        if (isTurnOff) {
            intent = FMRadioServiceIntentBuilder.getCommand2Intent();
        } else {
            if (isJapanBand) {
                intent = FMRadioServiceIntentBuilder.getCommand1Intent(1);
            } else {
                intent = FMRadioServiceIntentBuilder.getCommand1Intent(-1);
            }
        }

        sendToRadioService(intent);
    }

    /* package */final void sendPowerStateToUi(boolean isPowerOn, int pHashcode) {
        // Sends the full power reply (1021). hash_code returns pHashcode unchanged, and localized
        // dialog strings go along with it. all_channel_size depends on the powerOn field, not on
        // isPowerOn: it is count[0] while the radio is on and -1 while it is off or the counts are
        // null.
        LogHelper.logDebug("[UISERVICE]UIService",
                "sendPowerStateToUi() isPowerOn: " + isPowerOn + ", pHashcode: " + pHashcode);

        int allChannel = -1;

        if (this.powerOn) {
            int[] count = PresetController.getCounts(this);
            if (null != count) {
                allChannel = count[0];
            }
        }

        Bundle dataToUI = new Bundle();
        dataToUI.putInt("command", 1021);
        dataToUI.putInt("all_channel_size", allChannel);
        dataToUI.putBoolean("power", isPowerOn);
        dataToUI.putInt("hash_code", pHashcode);
        dataToUI.putString("turn_on_string", getString(R.string.fm_dialog_turning_on_label));
        dataToUI.putString("turn_off_string", getString(R.string.fm_label_turning_off));
        dataToUI.putString("scanning_string", getString(R.string.fm_dialog_scanning));
        dataToUI.putString("need_headset_string", getString(R.string.fm_dialog_no_headset_msg));
        dataToUI.putString("airplane_mode_on_string",
                getString(R.string.fm_dialog_airplane_msg));
        dataToUI.putString("no_available_station",
                getString(R.string.fm_no_local_or_favorite_stations_available));
        sendMessageToUi(dataToUI);
    }

    /* package */final void disableAudioPath() {
        // Used on a normal turn-off and in onDestroy. A forced turn-off skips it.
        LogHelper.logDebug("[UISERVICE]UIService", "+disableAudioPath()");
        sendBroadcast(AudioPathController.getDisableAudioPathIntent());
        LogHelper.logDebug("[UISERVICE]UIService", "-disableAudioPath()");
    }

    /* package */final void sendToRadioService(Intent intent) {
        // The single gate between requests and the radio command queue. The command and freq
        // extras are read for routing and logging, and a null intent does nothing. Turn on and
        // turn off are judged against powerOn. All other commands need the radio on, and seek (3,
        // 4) and tune (5) also need their own flag to be clear.
        LogHelper.logDebug("[UISERVICE]UIService", "+sendToRadioService() intent: " + intent);

        if (null != intent) {
            int command = intent.getIntExtra("command", -1);
            int freq = intent.getIntExtra("freq", 0);
            LogHelper.logDebug("[UISERVICE]UIService", "  sendToRadioService() info command: " + command + ", freq: " + freq);
            LogHelper.logDebug("[UISERVICE]UIService", "  sendToRadioService() info isRIVALocked: " + rivaLocked);
            LogHelper.logDebug("[UISERVICE]UIService", "  sendToRadioService() info isTurning: " + turning + ", isTurnOn: " + powerOn + ", isForceTurnOff: " + forceTurnOff);
            LogHelper.logDebug("[UISERVICE]UIService", "  sendToRadioService() info isSeeking: " + seeking);
            LogHelper.logDebug("[UISERVICE]UIService", "  sendToRadioService() info isTuningChannel: " + tuningChannel);
            // While a power switch is in flight or rivaLocked is set, every command is dropped
            // with no UI reply. turning, seeking and tuningChannel are cleared in timeoutEvent
            // and unlockStateMachineFlag; until then, commands of that kind keep being dropped.
            if ((!turning) && (!rivaLocked)) {
                // A request that is dropped here never reaches the queue, so none of the flags set
                // below change.
                switch (command) {
                    case 1:      	/* turn on */
                        if (!powerOn) {
                            // When turn-on is refused for airplane mode or a missing headset, and
                            // when the radio is already on, the UI gets a 1001 reply with the
                            // current power state so it can leave its switching state.
                            if (isMatchTurnOnConditions()) {
                                turning = true;
                                sendSwitchingPowerToUi(true);

                                if (isJapanBand) {
                                    LogHelper.logDebug("[UISERVICE]UIService", "  sendToRadioService() send WHAT_TURN_ON (JAPAN BAND)");
                                    // Overwrites any freq the caller supplied with the band value,
                                    // so the queue always gets 1 for Japan band and -1 otherwise.
                                    intent.putExtra("freq", 1);

                                } else {
                                    LogHelper.logDebug("[UISERVICE]UIService", "  sendToRadioService() send WHAT_TURN_ON (EUROPE BAND)");
                                    intent.putExtra("freq", -1);
                                }

                                radioCommandQueue.addCommand(intent);

                                // powerOn is still false here, so the lock screen shows the
                                // turning-on label for the off state.
                                lockScreenController.updateLockScreenUIWithCommand(powerOn,currentFrequency,getString(R.string.fm_dialog_turning_on_label));
                            } else {
                                LogHelper.logDebug("[UISERVICE]UIService", "  sendToRadioService() Does not send 'turn on' to queue.(not match conditions)");
                                sendSwitchedPowerToUi(powerOn);
                            }
                        } else {
                            LogHelper.logDebug("[UISERVICE]UIService", "  sendToRadioService() Does not send 'turn on' to queue.");
                            sendSwitchedPowerToUi(powerOn);
                        }
                        break;
                    case 2:      	/* turn off */
                        if (powerOn) {
                            // The order in the queue is the command 10 intent first and then the
                            // turn-off intent. The audio path disable is broadcast between the two
                            // unless forceTurnOff is set.
                            turning = true;
                            sendSwitchingPowerToUi(false);

                            LogHelper.logDebug("[UISERVICE]UIService", "  sendToRadioService() send WHAT_RSSI_OFF");
                            radioCommandQueue.addCommand(FMRadioServiceIntentBuilder.getCommand10Intent());

                            if (!forceTurnOff) {
                                LogHelper.logDebug("[UISERVICE]UIService", "  sendToRadioService() disableAudioPath()");
                                disableAudioPath();
                            }

                            LogHelper.logDebug("[UISERVICE]UIService", "  sendToRadioService() send WHAT_TURN_OFF");
                            radioCommandQueue.addCommand(intent);

                            lockScreenController.updateLockScreenUIWithCommand(powerOn,currentFrequency,getString(R.string.fm_label_turning_off));
                        } else {
                            LogHelper.logDebug("[UISERVICE]UIService", "  sendToRadioService() Does not send 'turn off' to queue.");
                            sendSwitchedPowerToUi(powerOn);
                        }
                        break;
                    default:
                        // While the radio is off, every command other than 1 and 2 is dropped
                        // without a reply, including tunes and seeks sent by scan and
                        // onFreqChanged.
                        if (powerOn) {
                            LogHelper.logDebug("[UISERVICE]UIService", "  sendToRadioService() send " + command + " command");
                            switch (command) {
                                case 4:      	/* seek */
                                case 3:      	/* seek */
                                    // The flag is set before queuing, so a second seek is dropped
                                    // until timeoutEvent or unlockStateMachineFlag clears seeking
                                    // with code 3 or 4.
                                    if (!seeking) {
                                        seeking = true;
                                        radioCommandQueue.addCommand(intent);
                                    } else {
                                        LogHelper.logDebug("[UISERVICE]UIService", "  sendToRadioService() Does not send 'seek_up/seek_down' to queue.");
                                    }
                                    break;
                                case 5:      	/* tune */
                                    // A tune that arrives while another is pending is dropped.
                                    // That includes the start-frequency tune from scan, which then
                                    // leaves prepareToScan set until code 5 clears it.
                                    if (!tuningChannel) {
                                        tuningChannel = true;
                                        radioCommandQueue.addCommand(intent);
                                    } else {
                                        LogHelper.logDebug("[UISERVICE]UIService", "  sendToRadioService() Does not send 'tune' to queue.");
                                    }
                                    break;
                                default:
                                    // Any other command, for example 7, 8 or 10, is queued with no
                                    // flag of its own.
                                    radioCommandQueue.addCommand(intent);
                                    break;
                            }
                        } else {
                            LogHelper.logDebug("[UISERVICE]UIService", "  sendToRadioService() Does not send command to radio service.");
                        }
                        break;
                }
            } else {
                LogHelper.logDebug("[UISERVICE]UIService", "  sendToRadioService() Does not send command to radio service.");
            }
        }

        LogHelper.logDebug("[UISERVICE]UIService", "-sendToRadioService()");
    }

    /* package */final void sendHeadsetStateToUi(boolean plugged) {
        // Reports the headset plug state as command 1006.
        LogHelper.logDebug("[UISERVICE]UIService",
                "sendHeadsetStateToUi() isHeadsetPlugged: " + plugged);

        Bundle bundle = new Bundle();
        bundle.putInt("command", 1006);
        bundle.putBoolean("headset_state", plugged);
        sendMessageToUi(bundle);
    }

    /* package */final void scan() {
        // A second call while a scan is prepared or running is ignored. Pending 112 and 113
        // messages are purged and the previous results are cleared first. Command 7 is queued
        // before the tune to startFrequency, and onFreqChanged takes over when that tune reports
        // back.
        LogHelper.logDebug("[UISERVICE]UIService",
                "+scan() isPrepareToScan: " + prepareToScan + ", isScan: " + scanning);

        if (!prepareToScan && !scanning) {
            this.uiHandler.removeMessages(112);
            this.uiHandler.removeMessages(113);
            this.scanFrequencies.clear();
            // prepareToScan stays set until onFreqChanged handles the tune below. timeoutEvent
            // and unlockStateMachineFlag also clear it for command 5 and hide the scan dialog.
            this.prepareToScan = true;
            this.scanStopping = false;

            sendToRadioService(FMRadioServiceIntentBuilder.getCommand7Intent());

            tune(FmRadioUtil.startFrequency);
        }

        LogHelper.logDebug("[UISERVICE]UIService", "-scan()");
    }

    /* package */final void onFreqChanged(int freq) {
        // With prepareToScan set, the first frequency callback starts the scan. It deletes every
        // preset whose favorite is 0, sets scan to 0 on all remaining rows, and then seeks up with
        // command 3. Without it, the callback is an ordinary tune result and goes to saveLastFreq.
        // In the scan branch the frequency is not saved as the last frequency.
        LogHelper.logDebug("[UISERVICE]UIService", "onFreqChanged() freq: " + freq
                + ", isScan: " + scanning + ", isPrepareToScan: " + prepareToScan);
        if (prepareToScan) {
            currentFrequency = freq;
            // A null resolver skips the database reset, but the scan still starts.
            ContentResolver resolver = getContentResolver();
            if (null != resolver) {
                String selection = "favorite = ?";
                String[] selectionArgs = new String[] {
                    "0"
                };
                resolver.delete(DatabaseUris.presetsUri, selection, selectionArgs);

                ContentValues values = new ContentValues();
                values.put("scan", 0);
                resolver.update(DatabaseUris.presetsUri, values, null, null);
            }

            // scanning is set before the seek is sent so that its callback is handled as a scan
            // step in onSeek.
            scanning = true;
            prepareToScan = false;

            sendToRadioService(FMRadioServiceIntentBuilder.getCommand3Intent());
            LogHelper.logDebug("[UISERVICE]UIService", "  start to scan");
        } else {
            saveLastFreq(freq);
        }
    }

    /* package */final void sendAirplaneModeStateToUi(boolean isAirplaneOn) {
        // Reports airplane mode as command 1011.
        LogHelper.logDebug("[UISERVICE]UIService",
                "sendAirplaneModeStateToUi() isAirplaneMode: " + isAirplaneOn);

        Bundle bundle = new Bundle();
        bundle.putInt("command", 1011);
        bundle.putBoolean("airplane_state", isAirplaneOn);
        sendMessageToUi(bundle);
    }

    /* package */final void cancelFMMute() {
        // Queues command 8. Both normal scan completion and scan aborts in timeoutEvent and
        // unlockStateMachineFlag call it.
        LogHelper.logDebug("[UISERVICE]UIService", "+cancelFMMute()");
        sendToRadioService(FMRadioServiceIntentBuilder.getCommand8Intent());
        LogHelper.logDebug("[UISERVICE]UIService", "-cancelFMMute()");
    }

    /* package */final void onSeek(int freq) {
        // The scan ends when the seek wraps, when the first result equals startFrequency with
        // nothing found yet, or when scanStopping is set. With the list [880, 990], a result of
        // 875 is not above 990, so the scan ends. A result of 1005 is recorded and the scan seeks
        // on.
        LogHelper.logDebug("[UISERVICE]UIService", "onSeek() freq: " + freq + ", isScan: "
                + scanning + ", isPrepareToScan: " + prepareToScan);

        if (scanning) {
            boolean lastFrequencies = ((scanFrequencies.size() > 0)
                    && (scanFrequencies.get(scanFrequencies.size() - 1) >= freq));
            boolean oneFrequencies = ((scanFrequencies.size() == 0)
                    && (freq == FmRadioUtil.startFrequency));

            if ((lastFrequencies) || (oneFrequencies) || scanStopping) {
                // Both flags are cleared before scanComplete tunes, so a later call here goes to
                // saveLastFreq instead of continuing the scan.
                scanning = false;
                scanStopping = false;

                scanComplete(scanFrequencies);
                // The unmute is queued after the tune that scanComplete has just sent. The 1008
                // message then tells the UI the scan has finished.
                cancelFMMute();

                sendScanFinishToUi();
            } else {
                // Out-of-band values skip the database but are still appended to scanFrequencies
                // below; scanComplete removes stopFrequency + 1000 from that list.
                if ((FmRadioUtil.startFrequency <= freq)
                        && (freq <= FmRadioUtil.stopFrequency)) {
                    currentFrequency = freq;
                    ContentResolver resolver = getContentResolver();
                    // The frequency is used as the row _id. A row that already exists, for example
                    // a favorite, only gets scan = 1. A new frequency is inserted as a
                    // non-favorite scan entry.
                    int count = 0;

                    if (null != resolver) {
                        Cursor c = resolver.query(DatabaseUris.presetsUri, null,
                                "_id = ?", new String[] {
                                    String.valueOf(freq)
                                }, null);

                        if (null != c) {
                            count = c.getCount();
                            c.close();
                        }

                        if (0 < count) {
                            // Update field(scan)
                            ContentValues values = new ContentValues();
                            values.put("scan", 1);
                            resolver.update(DatabaseUris.presetsUri, values,
                                    "_id = ?", new String[] {
                                        String.valueOf(freq)
                                    });
                        } else {
                            // Insert Freq
                            ContentValues values = new ContentValues();
                            values.put("_id", freq);
                            values.put("favorite", 0);
                            values.put("scan", 1);
                            resolver.insert(DatabaseUris.presetsUri, values);
                        }
                    }
                }

                // The list stays in seek order. The next onSeek compares against its last element
                // to detect the wrap.
                scanFrequencies.add(freq);

                LogHelper.logDebug("[UISERVICE]UIService", "  scanning Seek Up...");
                // The next seek goes through the seeking gate. If seeking has not been cleared
                // since the previous seek, this one is dropped and no further onSeek arrives from
                // it.
                sendToRadioService(FMRadioServiceIntentBuilder.getCommand3Intent());
            }
        } else {
            // Outside a scan, a seek result is saved like a tune result, and only if it lies
            // within band.
            saveLastFreq(freq);
        }
    }

    private void sendSwitchingPowerToUi(boolean flag) {
        // 1007 means a power switch has started. The result is sent later as 1001 by
        // sendSwitchedPowerToUi.
        LogHelper.logDebug("[UISERVICE]UIService", "sendSwitchingPowerToUi() isPowerOn: " + flag);

        Bundle bundle = new Bundle();
        bundle.putInt("command", 1007);
        bundle.putBoolean("power", flag);
        sendMessageToUi(bundle);
    }

    /* package */final void onTurnOn() {
        LogHelper.logDebug("[UISERVICE]UIService", "onTurnOn()");

        // The notification first shows startFrequency; saveLastFreq refreshes it asynchronously
        // whenever a frequency is saved.
        startForeground(1, notificationHelper.getNotification(FmRadioUtil.startFrequency));

        // The audio route is enabled before the first tune is queued.
        audioRouter.enable();

        int freq = FmRadioUtil.startFrequency;
        // Without a stored last frequency, startFrequency is tuned. Otherwise a pending
        // userSelectedChannel wins and is consumed: with 1010 pending, 1010 is tuned and the field
        // goes back to -1. The next turn-on then uses the stored frequency.
        if (frequencyStore.hasFreq()) {
            freq = userSelectedChannel;
            if (-1 != userSelectedChannel) {
                userSelectedChannel = -1;
            } else {
                // Tune to stored last frequency
                freq = frequencyStore.getFreq();
            }

            tune(freq);

            // Set at once only in this branch. In the startFrequency branch currentFrequency waits
            // for the tune callback, which reaches saveLastFreq through onFreqChanged.
            currentFrequency = freq;

            LogHelper.logDebug("[UISERVICE]UIService", "  onTurnOn() freq: " + freq);
        } else {
            // Tune to first frequency
            tune(freq);
        }
    }

    private void saveLastFreq(int freq) {
        // Values outside startFrequency..stopFrequency, such as -1 or stopFrequency + 1000, are
        // ignored entirely. The store, currentFrequency and the notification are all left
        // unchanged.
        LogHelper.logDebug("[UISERVICE]UIService", "saveLastFreq() freq: " + freq);
        if ((FmRadioUtil.startFrequency <= freq) && (freq <= FmRadioUtil.stopFrequency)) {
            LogHelper.logDebug("[UISERVICE]UIService", "  saveLastFreq() save_freq: " + freq);

            frequencyStore.setFreq(freq);

            currentFrequency = freq;

            // Update notification string asynchronously
            updateNotificationAsync(freq);
        }
    }

    private void sendSwitchedPowerToUi(boolean isTurnOn) {
        // The switch-finished reply (1001). all_channel_size is worked out as in
        // sendPowerStateToUi, from the powerOn field and not from isTurnOn.
        LogHelper.logDebug("[UISERVICE]UIService",
                "sendSwitchedPowerToUi() isPowerOn: " + isTurnOn);

        int allChannel = -1;

        if (this.powerOn) {
            int[] count = PresetController.getCounts(this);
            if (null != count) {
                allChannel = count[0];
            }
        }

        Bundle bundle = new Bundle();
        bundle.putInt("command", 1001);
        bundle.putInt("all_channel_size", allChannel);
        bundle.putBoolean("power", isTurnOn);

        sendMessageToUi(bundle);
    }

    /* package */final void onTurnOff() {
        // Removes the notification, stops listening for call state and sends 1005.
        // sendLastFreqToUi also reloads currentFrequency from the store.
        LogHelper.logDebug("[UISERVICE]UIService", "onTurnOff()");

        this.notificationHelper.cancelNotification();

        unregisterPhoneStateListener();

        sendLastFreqToUi();
    }

    /**
     * Puts the service in or out of the foreground once the radio has come on or gone off, and
     * tells the UI that the switch is done.
     */
    /* package */final void startForegroundService(boolean isTurnOn) {
        LogHelper.logDebug("[UISERVICE]UIService", "startForegroundService() isTurnOn: " + isTurnOn);

        if (isTurnOn) {
            // The foreground notification is built for currentFrequency. stopForeground(true)
            // removes the notification as well.
            startForeground(1, notificationHelper.getNotification(currentFrequency));
        } else {
            stopForeground(true);
        }

        sendSwitchedPowerToUi(isTurnOn);
    }

    /* package */final void tune(int freq) {
        // Every tune passes through sendToRadioService. It is dropped while the radio is off,
        // while another tune is pending, or while turning or rivaLocked is set.
        LogHelper.logDebug("[UISERVICE]UIService", "tune() freq: " + freq);
        Intent intent = FMRadioServiceIntentBuilder.getTuneIntent(freq);
        sendToRadioService(intent);
    }

    /* package */final void sendTransientMuteToUi(boolean muteState) {
        LogHelper.logDebug("[UISERVICE]UIService", "sendTransientMuteToUi() isMute: " + muteState);

        // The field is set first because sendMessageToUi copies transientMute into the bundle;
        // that is the only way the command 1019 message carries the state.
        this.transientMute = muteState;
        Bundle bundle = new Bundle();
        bundle.putInt("command",1019);
        sendMessageToUi(bundle);
    }

    /* package */final void switchSpeaker() {
        LogHelper.logDebug("[UISERVICE]UIService", "switchSpeaker()");
        Intent intent = null;

        // The router returns an intent to broadcast, or null. The speaker state is read only after
        // this call.
        intent = audioRouter.switchSpeaker();

        Bundle bundle = new Bundle();
        bundle.putInt("command", 1009);
        bundle.putBoolean("speaker", audioRouter.isSpeaker());

        // The UI gets the speaker state read after switching. The route intent is broadcast only
        // if the audio router returned one.
        sendMessageToUi(bundle);

        if (null != intent) {
            sendBroadcast(intent);
        }
    }

    private void sendPreviousNextFreqToUi(int freq) {
        // Sends 1018 with the new target and its track position before the tune is queued.
        // previousNextFrequency still holds the earlier target at this point, so the bundle's freq
        // comes from that value and previous_next_freq carries the new one.
        LogHelper.logDebug("[UISERVICE]UIService", "sendPreviousNextFreqToUi() freq: " + freq);
        Bundle bundle = new Bundle();
        bundle.putInt("command", 1018);
        bundle.putInt("previous_next_freq", freq);
        setTrackInfoToUi(freq, bundle);
        sendMessageToUi(bundle);
    }

    private void register() {
        // The radio callback receiver is registered with a broadcast permission, so only senders
        // holding that permission reach it. The other four receivers take no permission.
        LogHelper.logDebug("[UISERVICE]UIService", "register()");
        registerReceiver(this.radioStateReceiver, FMDriverStateReceiver.CALLBACK_FILTER, "com.htc.permission.APP_DEFAULT", null);
        registerReceiver(this.playbackReceiver, AirplaneModeReceiver.AIRPLANE_MODE_FILTER);
        registerReceiver(this.phoneReceiver, HeadsetReceiver.HEADSET_PLUG_FILTER);
        registerReceiver(this.screenReceiver, PowerOffReceiver.POWER_OFF_FILTER);
        registerReceiver(this.connectivityReceiver, UnlockScreenReceiver.USER_PRESENT_FILTER);
    }

    private void sendTimeoutEventToUi(int command){
        // If hardwareCallbackFrequency is in band, it becomes the stored last frequency and
        // currentFrequency before 1014 is sent, so the freq field reports it. A value of -1 or any
        // out-of-band value leaves both unchanged.
        LogHelper.logDebug("[UISERVICE]UIService", "sendTimeoutEventToUi() commandProcessing: "
                + command + ", currentFrequency: " + currentFrequency
                + ", HardwareCallbackFrequency: " + hardwareCallbackFrequency);
        if ((FmRadioUtil.startFrequency <= this.hardwareCallbackFrequency)
                && (this.hardwareCallbackFrequency <= FmRadioUtil.stopFrequency)) {
            frequencyStore.setFreq(this.hardwareCallbackFrequency);
            currentFrequency = hardwareCallbackFrequency;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("command",1014);
        bundle.putInt("timeout_command", command);
        sendMessageToUi(bundle);
    }
    private void unregister() {
        // Removes the receivers that register() added. The media button receiver is removed
        // through its static helper, which uses audioManager.
        LogHelper.logDebug("[UISERVICE]UIService", "unregister()");
        unregisterReceiver(this.radioStateReceiver);
        unregisterReceiver(this.playbackReceiver);
        unregisterReceiver(this.phoneReceiver);
        MediaButtonsReceiver.unregisterMediaButtonReceiver(this, audioManager);
        unregisterReceiver(this.screenReceiver);
        unregisterReceiver(this.connectivityReceiver);
    }

    private void sendUnlockStateMachineFlagToUi(int command){
        // Reports the released command code as 1015.
        LogHelper.logDebug("[UISERVICE]UIService", "sendUnlockStateMachineFlagToUi() command: "+ command);
        Bundle bundle = new Bundle();
        bundle.putInt("command",1015);
        bundle.putInt("unlock_state_machine_flag", command);
        sendMessageToUi(bundle);
    }

    /* package */final void tunePreviousNextFrequency(int freq) {
        // -1 means there is no station to move to, and the UI gets 1020. Otherwise the UI hears of
        // the target first. The lock screen update and the tune run only when freq differs from
        // the current target, so asking for the same target twice does not tune again.
        // onStartCommand clears the target on commands 3 to 5.
        LogHelper.logDebug("[UISERVICE]UIService", "+tunePreviousNextFrequency() freq: "
                + freq);
        if (-1 == freq) {
            sendNoAvailableStationToUi();
        } else {
            sendPreviousNextFreqToUi(freq);
            if (freq != previousNextFrequency) {
                previousNextFrequency = freq;

                updateLockScreenUIAsync(freq);

                tune(freq);
            }
        }
        LogHelper.logDebug("[UISERVICE]UIService", "-tunePreviousNextFrequency()");
    }

    /* package */final boolean isPhoneIdle() {
        // Fetches TelephonyManager the first time it is needed. Only CALL_STATE_IDLE gives true;
        // ringing and off-hook give false.
        LogHelper.logDebug("[UISERVICE]UIService", "+isPhoneIdle()");
        boolean result = false;

        if (null == this.telephonyManager) {
            this.telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        }

        if (TelephonyManager.CALL_STATE_IDLE == telephonyManager.getCallState()) {
            result = true;
        }

        LogHelper.logDebug("[UISERVICE]UIService", "-isPhoneIdle() result: " + result);
        return result;
    }

    private void preparePhoneStateListener() {
        // Creates the listener and the manager once and keeps them. Register and unregister
        // therefore pass the same listener object to listen, which is needed for LISTEN_NONE to
        // stop updates to that listener.
        LogHelper.logDebug("[UISERVICE]UIService", "+preparePhoneStateListener()");

        if (null == this.phoneStateListener) {
            this.phoneStateListener = new CallStateListener(this);
        }

        if (null == this.telephonyManager) {
            this.telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        }

        LogHelper.logDebug("[UISERVICE]UIService", "-preparePhoneStateListener() listener: "
                + this.phoneStateListener + ", manager: "
                + this.telephonyManager);
    }

    /* package */final void updateNotificationAsync(int freq) {
        // The preset lookup runs asynchronously and the result comes back to uiCallbackHandler as
        // message 104. updateNotificationCallback is the method here that applies a preset to the
        // notification.
        LogHelper.logDebug("[UISERVICE]UIService", "+updateNotificationAsync() freq: " + freq);

        AsyncPresetController.getPreset(this, uiCallbackHandler, 104, freq);

        LogHelper.logDebug("[UISERVICE]UIService", "-updateNotificationAsync()");
    }

    /* package */final void registerPhoneStateListener() {
        // Starts call-state updates to the listener. onTurnOff stops them.
        LogHelper.logDebug("[UISERVICE]UIService", "+registerPhoneStateListener()");

        preparePhoneStateListener();
        this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        LogHelper.logDebug("[UISERVICE]UIService", "-registerPhoneStateListener()");
    }

    /* package */final void sendRDSToUiAsync(int freq) {
        // The result comes back to uiCallbackHandler as message 105. sendRDSToUiCallback turns a
        // preset into the RDS text sent to the UI.
        LogHelper.logDebug("[UISERVICE]UIService",
                "+sendRDSToUiAsync() freq: " + freq);

        AsyncPresetController.getPreset(this, uiCallbackHandler, 105, freq);

        LogHelper.logDebug("[UISERVICE]UIService", "-sendRDSToUiAsync()");
    }

    /* package */final void unregisterPhoneStateListener() {
        // Passing LISTEN_NONE with the shared listener stops its call-state updates. onTurnOff
        // calls this.
        LogHelper.logDebug("[UISERVICE]UIService", "+unregisterPhoneStateListener()");

        preparePhoneStateListener();
        this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);

        LogHelper.logDebug("[UISERVICE]UIService", "-unregisterPhoneStateListener()");
    }

    private void updateLockScreenUIAsync(int freq) {
        // The result comes back to uiCallbackHandler as message 106. updateLockScreenUICallback
        // applies it to the lock screen.
        LogHelper.logDebug("[UISERVICE]UIService", "+updateLockScreenUIAsync()");

        AsyncPresetController.getPreset(this, uiCallbackHandler, 106, freq);

        LogHelper.logDebug("[UISERVICE]UIService", "-updateLockScreenUIAsync()");
    }

    /* package */final void sendRivaLockStateToUi() {
        LogHelper.logDebug("[UISERVICE]UIService", "sendRivaLockStateToUi() isRivaLocked: "
                + this.rivaLocked);
        // The lock state reaches the UI only through riva_lock_state, added in sendMessageToUi.
        Bundle bundle = new Bundle();
        bundle.putInt("command",1013);
        sendMessageToUi(bundle);
    }

    private void sendScanFinishToUi() {
        // 1008 is sent only after a scan that completes in onSeek. Aborted scans send 1016
        // instead.
        LogHelper.logDebug("[UISERVICE]UIService", "sendScanFinishToUi()");

        Bundle bundle = new Bundle();
        bundle.putInt("command", 1008);
        sendMessageToUi(bundle);
    }

    private void sendHideScanDialogToUi() {
        // Sent when a timeout or an unlock cancels a scan that is prepared or running.
        LogHelper.logDebug("[UISERVICE]UIService", "sendHideScanDialogToUi()");

        Bundle bundle = new Bundle();
        bundle.putInt("command", 1016);
        sendMessageToUi(bundle);
    }

    /* package */final void sendTrackInfoToUi() {
        // Reports the track position of the stored last frequency as 1017. Unlike
        // sendLastFreqToUi, it leaves currentFrequency unchanged.
        LogHelper.logDebug("[UISERVICE]UIService", "sendTrackInfoToUi()");
        Bundle bundle = new Bundle();
        bundle.putInt("command", 1017);
        setTrackInfoToUi(frequencyStore.getFreq(), bundle);
        sendMessageToUi(bundle);
    }

    private void sendNoAvailableStationToUi(){
        // Sent when tunePreviousNextFrequency gets -1, meaning neither list has a station to move
        // to.
        LogHelper.logDebug("[UISERVICE]UIService", "sendNoAvailableStationToUi()");
        Bundle bundle = new Bundle();
        bundle.putInt("command",1020);
        sendMessageToUi(bundle);
    }
    /* package */final void sendLastFreqToUi() {
        // Reloading from the store first means this 1005 reply, and every later message, report
        // the saved frequency. The track position is looked up for that same frequency.
        this.currentFrequency = this.frequencyStore.getFreq();
        LogHelper.logDebug("[UISERVICE]UIService", "sendLastFreqToUi() mCurrentFrequency: "
                + this.currentFrequency + ", mHardwareCallbackFrequency: "
                + this.hardwareCallbackFrequency);

        Bundle bundle = new Bundle();
        bundle.putInt("command", 1005);

        setTrackInfoToUi(this.currentFrequency, bundle);

        sendMessageToUi(bundle);
    }

    /* package */final boolean isMatchTurnOnConditions() {
        LogHelper.logDebug("[UISERVICE]UIService", "+isMatchTurnOnConditions()");
        // Airplane mode is read fresh on each call, while the headset state comes from the
        // headsetPlugged field. Both must allow turn-on for the result to be true.
        boolean isAirplaneMode = FmRadioUtil.isOnAirplane(this);

        LogHelper.logDebug("[UISERVICE]UIService",
                "  isMatchTurnOnConditions() AirplaneMode: " + isAirplaneMode);
        LogHelper.logDebug("[UISERVICE]UIService", "  isMatchTurnOnConditions() HeadsetPlugged: "
                + this.headsetPlugged);

        boolean result = ((!isAirplaneMode) && (headsetPlugged));

        LogHelper.logDebug("[UISERVICE]UIService", "-isMatchTurnOnConditions() result: " + result);

        return result;
    }

    /* package */final void checkAndCorrectPlayType() {
        LogHelper.logDebug("[UISERVICE]UIService", "+checkAndCorrectPlayType() isFavorite: "
                + this.favoriteStore.isFavorite());

        // Corrects the play type only when exactly one list is empty. scan 0 with favorites 3
        // switches to favorites, and scan 5 with favorites 0 switches to the scan list. When both
        // are non-zero, both are zero, or the counts are null, the current type stays.
        int[] count = PresetController.getCounts(this);
        if (null != count) {
            int scanCount     = count[1];
            int favoriteCount = count[2];

            LogHelper.logDebug("[UISERVICE]UIService", "  checkAndCorrectPlayType() scanCount: "
                    + scanCount + ", favoriteCount: " + favoriteCount);

            if ((0 == scanCount) && (0 != favoriteCount)) {
                LogHelper.logDebug("[UISERVICE]UIService",
                        "  checkAndCorrectPlayType() setFavorite(true)");

                this.favoriteStore.setFavorite(true);
            } else if ((0 != scanCount) && (0 == favoriteCount)) {
                LogHelper.logDebug("[UISERVICE]UIService",
                        "  checkAndCorrectPlayType() setFavorite(false)");

                this.favoriteStore.setFavorite(false);
            }
        }

        LogHelper.logDebug("[UISERVICE]UIService", "-checkAndCorrectPlayType() isFavorite: "
                + this.favoriteStore.isFavorite());
    }

    /* package */final void prepareToStopService() {
        LogHelper.logDebug("[UISERVICE]UIService", "+prepareToStopService()");

        // Removing first means repeated calls keep a single pending 2001 message instead of
        // queuing several.
        uiHandler.removeMessages(2001);
        // Restart the 5-second delay before the stop-service message is handled.
        this.uiHandler.sendEmptyMessageDelayed(
                2001,
                5000L);

        LogHelper.logDebug("[UISERVICE]UIService", "-prepareToStopService()");
    }

    public void timeoutEvent(int commandProcessing) {
        // Called for a command that got no answer in time. The flag for that command kind is
        // released, and a scan tied to the command is abandoned.
        LogHelper.logDebug("[UISERVICE]UIService", "+timeoutEvent() commandProcessing: "
                + commandProcessing);
        // Codes match sendToRadioService: 1 turn on, 2 turn off, 3 and 4 seek, 5 tune. A timeout
        // also aborts a scan being prepared (5) or running (3, 4), unmuting and hiding the scan
        // dialog.
        switch (commandProcessing){
            case 5:
                this.tuningChannel = false;
                if (this.prepareToScan){
                    this.prepareToScan = false;
                    cancelFMMute();
                    sendHideScanDialogToUi();
                }
                break;
            case 4:
            case 3:
                this.seeking = false;
                if (this.scanning){
                    this.scanning = false;
                    cancelFMMute();
                    sendHideScanDialogToUi();
                }
                break;
            case 2:
                this.turning = false;
                // The audio path was disabled when the turn-off was queued. Because the turn-off
                // timed out, the current route is enabled again.
                useHeadsetOrSpeaker();
                break;
            case 1:
                this.turning = false;
                break;
        }
        // The UI always gets 1014, including codes the switch does not handle, which release no
        // flag.
        sendTimeoutEventToUi(commandProcessing);
        LogHelper.logDebug("[UISERVICE]UIService", "-timeoutEvent()");
    }

    public void updateNotificationCallback(int freq, Preset preset) {
        // Applies the preset found by updateNotificationAsync to the notification for freq.
        LogHelper.logDebug("[UISERVICE]UIService", "+updateNotificationCallback() freq: " + freq
                + ", preset: " + preset);
        notificationHelper.updateNotification(freq, preset);
        LogHelper.logDebug("[UISERVICE]UIService", "-updateNotificationCallback()");
    }

    public void unlockStateMachineFlag(int command) {
        LogHelper.logDebug("[UISERVICE]UIService", "+unlockStateMachineFlag() command: " + command);
        // Unlike timeoutEvent, a seek unlock leaves a running scan going; only a tune unlock
        // cancels a scan still being prepared.
        switch (command){
            case 5:
                this.tuningChannel = false;
                if (this.prepareToScan){
                    this.prepareToScan = false;
                    cancelFMMute();
                    sendHideScanDialogToUi();
                }
                break;
            case 4:
            case 3:
                this.seeking = false;
                break;
            case 2:
            case 1:
                this.turning = false;
                break;
        }

        // The UI always gets 1015, whatever the command code.
        sendUnlockStateMachineFlagToUi(command);
        LogHelper.logDebug("[UISERVICE]UIService", "-unlockStateMachineFlag()");
    }
    public void sendRDSToUiCallback(int freq, Preset preset) {
        // Sends the RDS text as 1003 and then refreshes the lock screen with the same preset, so
        // both come from one lookup.
        LogHelper.logDebug("[UISERVICE]UIService",
                "+sendRDSToUiCallback() preset: " + preset);

        Bundle dataToUI = new Bundle();
        dataToUI.putInt("command", 1003);
        dataToUI.putString("rds", this.rdsFormatter.getChannelString(
                freq, preset));
        sendMessageToUi(dataToUI);
        updateLockScreenUICallback(freq, preset);

        LogHelper.logDebug("[UISERVICE]UIService", "-sendRDSToUiCallback()");
    }

    public void updateLockScreenUICallback(int freq, Preset preset) {
        LogHelper.logDebug("[UISERVICE]UIService", "+updateLockScreenUICallback() freq: " + freq
                + ", preset: " + preset);

        // A null or empty channel string falls back to the app name, so the lock screen never
        // shows a blank title.
        String ps = this.rdsFormatter.getChannelString(freq, preset);
        if ((null == ps) || (0 == ps.length())) {
            ps = getResources().getString(R.string.fm_app_name);
        }
        this.lockScreenController.updateLockScreenUIFull(powerOn, freq, null, ps);

        LogHelper.logDebug("[UISERVICE]UIService", "-updateLockScreenUICallback()");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered: returning null means clients can only talk to this service
        // through startService intents.
        LogHelper.logDebug("[UISERVICE]UIService", "onBind()");
        return null;
    }

    @Override
    public void onCreate() {
        LogHelper.logDebug("[UISERVICE]UIService", "UIService.onCreate()");

        super.onCreate();

        // The audio manager must exist before the audio router and the lock screen controller,
        // which both take it.
        this.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        this.audioRouter = new AudioPathController(this, this.audioManager, this.audioFocusListener);

        this.frequencyStore = new LastFreqStore(this);
        this.settingsStore = new PowerStore(getApplicationContext());
        this.favoriteStore = new PlayTypeStore(this);

        this.intentDispatcher = new FMRadioServiceIntentBuilder(this);

        this.notificationHelper = new NotificationController(this);

        // The headset state is read once here; headsetPlugged gates turn-on and
        // useHeadsetOrSpeaker.
        this.headsetPlugged = FmRadioUtil.isWiredHeadsetOn(this);

        this.radioCommandQueue = new ServiceQueueController(this);

        this.rdsFormatter = new ChannelInfo();

        // The receivers can fire from this point on, before the power state is restored and before
        // uiHandler exists.
        register();

        this.lockScreenController = new LockScreenController(this, audioManager);

        // powerOn is set before onTurnOn because sendToRadioService drops every command other
        // than turn on and turn off while the radio is off.
        this.powerOn = settingsStore.isPowerOn();
        if (this.powerOn) {
            onTurnOn();
        }
        // The stored frequency replaces whatever onTurnOn set as current.
        this.currentFrequency = frequencyStore.getFreq();

        // The handler thread runs the uiHandler messages off the main thread. onDestroy quits it.
        this.uiHandlerThread = new HandlerThread("UIHandler");
        this.uiHandlerThread.start();
        // uiHandler exists only from here on. reactIntent, scan and prepareToStopService use
        // it, so none of them may be reached before this line.
        this.uiHandler = new UIServiceHandler(this, this.uiHandlerThread.getLooper());
    }

    @Override
    public void onDestroy() {
        // The receivers are unregistered first, so no callback runs during the shutdown. If the
        // radio is on, the UI is told it is off, off is saved, the notification and call listener
        // are dropped, the audio path is disabled and a turn-off is sent.
        LogHelper.logDebug("[UISERVICE]UIService", "onDestroy()");

        unregister();
        if (this.powerOn) {
            sendSwitchedPowerToUi(false);
            this.powerOn = false;
            settingsStore.setPower(this.powerOn);
            onTurnOff();
            disableAudioPath();
            // This goes straight to startService instead of through sendToRadioService, so the
            // turning and rivaLocked checks and the command queue are bypassed. The power state
            // has already been saved as off.
            Intent intent = FMRadioServiceIntentBuilder.getCommand2Intent();
            startService(intent);
        }

        // Drops every pending message, including a delayed 2001 from prepareToStopService.
        this.uiHandler.removeCallbacksAndMessages(null);
        this.uiHandler = null;
        // quit() stops the looper. Messages still pending at that point are not handled, and
        // uiHandler was already set to null above.
        this.uiHandlerThread.quit();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // routeIntent picks the target. 0 sends the intent to the radio path and 3 to the handler
        // thread; any other target is ignored. A null intent, which START_NOT_STICKY avoids on
        // restart, is also ignored.
        LogHelper.logDebug("[UISERVICE]UIService", "onStartCommand() intent: "
                + intent);

        if (intent != null) {
            int dispatchTarget = this.intentDispatcher.routeIntent(intent);

            int command = intent.getIntExtra("command", -1);
            switch (dispatchTarget) {
                case 0: {
                    int freq = intent.getIntExtra("freq", 0);
                    // A user-selected channel is saved as the last frequency (if in band) and sets
                    // the play type from FavoriteStore. For commands other than 3 to 5 it stays
                    // pending for onTurnOn.
                    this.userSelectedChannel = intent.getIntExtra("user_selected_channel", -1);
                    LogHelper.logDebug("[UISERVICE]UIService", "  onStartCommand() DISPATCH_FMSERVICE what: "
                            + command + ", freq: " + freq + ", userSelectedChannel: " + userSelectedChannel);

                    if (-1 != userSelectedChannel) {
                        // A separate FavoriteStore tells whether the selected channel came from
                        // the favorite list. That flag becomes the active play type.
                        FavoriteStore store = new FavoriteStore(this);
                        boolean userSelectedChannelFromFavoriteList = store.isFavorite();
                        this.favoriteStore.setFavorite(userSelectedChannelFromFavoriteList);

                        saveLastFreq(userSelectedChannel);

                        LogHelper.logDebug("[UISERVICE]UIService",
                                "  onStartCommand() DISPATCH_FMSERVICE userSelectedChannel from favorite list: "
                                + userSelectedChannelFromFavoriteList);
                    }

                    // For 3, 4 and 5 the previous/next target is dropped, so the freq field falls
                    // back to currentFrequency. The user selection has already been saved above
                    // and is discarded here so that onTurnOn will not tune it again.
                    switch (command) {
                        case 2:
                            this.channelSelectPending = false;
                            break;
                        case 3:
                        case 4:
                        case 5:
                            this.previousNextFrequency = -1;
                            this.userSelectedChannel = -1;
                            break;
                    }
                    sendToRadioService(intent);
                    break;
                }
                case 3:
                    LogHelper.logDebug("[UISERVICE]UIService", "  onStartCommand() DISPATCH_INTERNAL");
                    // Commands 112 and 113 are dropped while a scan is prepared or running; scan
                    // also purges pending ones.
                    if (((this.prepareToScan) || (this.scanning))
                            && ((113 == command) || (112 == command))) {
                        // skip scan commands while a scan is prepared or running
                    } else {
                        reactIntent(intent);
                    }
                    break;
                default:
                    break;
            }
        }

        // The service is not recreated after the system kills it. It runs again only when a new
        // start intent arrives.
        return START_NOT_STICKY;
    }

}
