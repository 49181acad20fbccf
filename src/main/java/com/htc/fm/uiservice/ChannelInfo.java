package com.htc.fm.uiservice;

import com.htc.fm.storage.database.Preset;
import com.htc.fm.uiutil.LogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The class ChannelInfo stores RDS info for FM channels.
 */
public class ChannelInfo {

    /* Ex <freq, rds> = <87000, OIRC RADIO> */
    private Map<Integer, String> rdsMap;

    /**
     * Default public constructor.
     */
    public ChannelInfo() {
        LogHelper.logDebug("[UISERVICE]ChannelInfo", "ChannelInfo()");

        // HashMap is not synchronized; all access to this cache must come from one thread or be
        // guarded by the caller.
        rdsMap = new HashMap<Integer, String>();
    }

    /**
     * Get the channel string for a FM channel.
     *
     * @param freq frequency of the FM channel in kHz.
     * @param preset preset object which may contain information of the FM channel.
     *
     * @return the information of the FM channel(PS name or program info).
     */
    public String getChannelString(final int freq, final Preset preset) {
        LogHelper.logDebug("[UISERVICE]ChannelInfo", "getChannelString() freq: " + freq + ", preset: " + preset);

        String channelString = null;

        // A non-empty preset name wins over RDS text; a null or empty name falls back to the
        // cached RDS entry.
        if ((null != preset) && (null != preset.getName()) && (0 != preset.getName().length())) {
            channelString = preset.getName();
        } else {
            channelString = rdsMap.get(freq);
            // Never returns null: with no usable name and no RDS entry the result is "".
            if (null == channelString) {
                channelString = "";
            }
        }

        LogHelper.logDebug("[UISERVICE]ChannelInfo", "getChannelString() channelString: " + channelString);

        return channelString;
    }

    /**
     * Clear the cache of RDS info.
     */
    public void clearRDS() {
        LogHelper.logDebug("[UISERVICE]ChannelInfo", "clearRDS()");

        rdsMap.clear();
    }

    /**
     * Update the cache of RDS info for a FM channel.
     *
     * @param freq frequency of the FM channel in kHz.
     * @param channelInfo channel info of the FM channel.
     */
    public void updateRDS(final int freq, final String channelInfo) {
        LogHelper.logDebug("[UISERVICE]ChannelInfo", "updateRDS() freq: " + freq + ", rds: " + channelInfo);

        // Keyed by frequency in kHz; a later update replaces the earlier one, and a null stored
        // here is turned into "" by getChannelString.
        rdsMap.put(freq, channelInfo);
    }
}
