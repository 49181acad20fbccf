package com.htc.fm.uiservice;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;

import com.htc.fm.R;
import com.htc.fm.uiservice.receiver.MediaButtonsReceiver;
import com.htc.fm.uiutil.FmRadioUtil;
import com.htc.fm.uiutil.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class LockScreenController provide methods to update lock screen.
 */
public class LockScreenController {
    private RemoteControlClient remoteControlClient = null;

    /**
     * Starts as a single space; it is replaced only in updateLockScreenUIFull and only while a
     * client is registered.
     */
    private String title = " ";
    
    private AudioManager audioManager = null;
    
    private Context context = null;

    /**
     * Prefixes for the author metadata value: prefix 1 is followed by channel text, prefix 2 by a
     * frequency.
     */
    private final String dotViewPrefix1 = "HtcDotViewOnly1";
    private final String dotViewPrefix2 = "HtcDotViewOnly2";

    /**
     * Class constructor.
     *
     * @param context Android context
     * @param audioManager Android AudioManager
     */
    public LockScreenController(final Context context, final AudioManager audioManager) {
        this.context = context;
        this.audioManager = audioManager;
    }

    /**
     * Result is the fixed tag "[htc_lockscreen_music_control]" followed by a JSON object holding
     * the intent URI under drop_intent; on JSONException only the tag is returned.
     */
    private String getDragScreenPanelJson(final Intent intent) {
        LogHelper.logDebug("[UISERVICE]LockScreenController", "+" + "getJSONStringForDragScreenPanel()");
        
        StringBuilder jsonStringBuiader = new StringBuilder(200);
        jsonStringBuiader.append("[htc_lockscreen_music_control]");

        String jsonString = null;
        JSONObject dragInfo = new JSONObject();
        try {
            dragInfo.put("drop_intent", intent.toUri(0));
            
            jsonString = dragInfo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != jsonString) {
            jsonStringBuiader.append(jsonString);
        }
        
        LogHelper.logDebug("[UISERVICE]LockScreenController", "-" + "getJSONStringForDragScreenPanel() jsonString: "
                + jsonStringBuiader.toString());

        return jsonStringBuiader.toString();
    }

    /**
     * Register RemoteControlClient to AudioMnager for lock screen controls.
     */
    public void registerRemoteControlClient() {
        LogHelper.logDebug("[UISERVICE]LockScreenController", "registerRemoteControlClient() mRemoteCtrl: "
                + remoteControlClient);

        // Registers at most once per controller; later calls do nothing while the client exists.
        if (null == remoteControlClient) {
            final Intent mediaButton = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButton.setComponent(MediaButtonsReceiver.getComponentName(context));
            // Lock screen media button presses are broadcast to MediaButtonsReceiver through this
            // PendingIntent.
            final PendingIntent intent = PendingIntent.getBroadcast(context, 0, mediaButton, 0);
            remoteControlClient = new RemoteControlClient(intent);
            // Only play, stop, previous and next are advertised to the lock screen.
            remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                    | RemoteControlClient.FLAG_KEY_MEDIA_STOP
                    | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS | RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
            audioManager.registerRemoteControlClient(remoteControlClient);
        }
    }

    /**
     * Set playback state of the RemoteControlClient.
     *
     * @param state RemoteControlClient playback state
     */
    public void setPlaybackState(final int state) {
        // Does nothing until registerRemoteControlClient has run.
        if (null != remoteControlClient) {
            remoteControlClient.setPlaybackState(state);
        }
    }

    /**
     * Update lock screen UI for FM Radio.
     *
     * @param pIsTurnOn whether FM is powered on.
     * @param pFreq frequency that FM application is tuned to.
     */
    public void updateLockScreenUI(final boolean pIsTurnOn, final int pFreq) {
        LogHelper.logDebug("[UISERVICE]LockScreenController", "updateLockScreenUI() pIsTurnOn: " + pIsTurnOn + ", pFreq: "
                + pFreq);
        // Both command and channel info are null on this path, so the title becomes a single
        // space.
        updateLockScreenUIWithCommand(pIsTurnOn, pFreq, null);
    }
    
    /**
     * Update lock screen UI for FM Radio with the information of FM events;
     * will use channel information as the title.
     * 
     * @param isTurnOn whether FM is powered on.
     * @param frequency frequency that FM application is tuned to.
     * @param commandInfo information of FM events
     */
    public void updateLockScreenUIWithCommand(final boolean isTurnOn, final int frequency,
            final String commandInfo) {
        LogHelper.logDebug("[UISERVICE]LockScreenController", "updateLockScreenUI() pIsTurnOn: " + isTurnOn + ", pFreq: "
                + frequency + ", pCommandInfo: " + commandInfo);
        updateLockScreenUIFull(isTurnOn, frequency, commandInfo, null);
    }

    /**
     * Update lock screen UI for FM Radio. If commandInfo does not exist, will use channelInfo as the title.
     *
     * @param isTurnOn whether FM is powered on.
     * @param frequency frequency that FM application is tuned to.
     * @param commandInfo information of FM events
     * @param channelInfo information of the FM channel
     */
    public void updateLockScreenUIFull(final boolean isTurnOn, final int frequency,
            final String commandInfo, final String channelInfo) {
        LogHelper.logDebug("[UISERVICE]LockScreenController", "+" + "updateLockScreenUI() pIsTurnOn: " + isTurnOn + ", pFreq: "
                + frequency + ", pCommandInfo: " + commandInfo + ", pChannelString: " + channelInfo);

        // All updates, including the title, are skipped when no client is registered.
        if (null != remoteControlClient) {
            if (isTurnOn) {
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            } else {
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
            }

            String tempChannelInfo;
            
            // Null or empty channel text becomes a single space.
            if (null == channelInfo || channelInfo.length() == 0) {
                tempChannelInfo = " ";
            } else {
                tempChannelInfo = channelInfo;
            }
            // Non-empty command info takes precedence over channel text for the title.
            if (null == commandInfo || commandInfo.length() <= 0) {
                title = tempChannelInfo;
            } else {
                title = commandInfo;
            }
            // Passing true starts from empty metadata, so any key not put below is cleared on
            // apply.
            final RemoteControlClient.MetadataEditor editMetaData = remoteControlClient.editMetadata(true);
            editMetaData.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM,
                    FmRadioUtil.formatFrequency(frequency) + " " + context.getString(R.string.fm_label_mhz));
            editMetaData.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, title);
            String value;
            // When the channel text equals the app name, the author shows the frequency instead,
            // e.g. 98500 kHz gives "98.5" plus the MHz label. Float.toString is used here, so
            // 98000 shows "98.0".
            if (!tempChannelInfo.equals(context.getResources().getString(R.string.fm_app_name))) {
                value = dotViewPrefix1 + tempChannelInfo;
                editMetaData.putString(MediaMetadataRetriever.METADATA_KEY_AUTHOR, value);
            } else {
                value = dotViewPrefix2 + Float.toString(frequency / 1000.0f);
                value = value + " " + context.getResources().getString(R.string.fm_label_mhz);
                editMetaData.putString(MediaMetadataRetriever.METADATA_KEY_AUTHOR, value);
            }
            LogHelper.logDebug("[UISERVICE]LockScreenController", "Dot view value : " + value);

            final Intent dragIntent = new Intent("com.htc.fm.TUNNER_VIEWER");
            // The DEFAULT category is required for an implicit intent to resolve to an activity.
            dragIntent.addCategory(Intent.CATEGORY_DEFAULT);
            dragIntent.putExtra("launch_from_lock_screen", true);

            // Metadata key 15 carries the drag screen panel JSON.
            editMetaData.putString(15,
                    getDragScreenPanelJson(dragIntent));

            // Nothing reaches the lock screen until apply.
            editMetaData.apply();
        }

        LogHelper.logDebug("[UISERVICE]LockScreenController", "-" + "updateLockScreenUI()");
    }
}
