/*
 * Keeps an in-memory copy of the FM preset list loaded through FMUtils.getPresetList, plus a
 * cursor, mIndex, that next and previous step through with wrap-around. Nothing is loaded until
 * restore runs; before that, every query sees a count of 0 and returns null, false or 0. An mIndex
 * of -1 means there is no current preset, and getNowpreset returns null whenever the cursor lies
 * outside the list. The lookups scan the list in order and use the first preset whose frequency
 * matches exactly.
 */
package com.htc.fm;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

/**
 * Holds the FM preset list loaded through FMUtils.
 */

public class FMPresetAdapter {
    public static int mNowPlayingId = -1;

    private static final String[] PresetCols = {"_id", "_data", "title", "composer", "is_music", "mime_type" };
    Context mContext = null;
    /**
     * Cursor into mPresetList, where -1 means none; a stale value left after a reload is tolerated
     * because getNowpreset range-checks it.
     */
    private int mIndex = -1;
    private ArrayList<Preset> mPresetList; // FM presets

    public FMPresetAdapter(Context context) {
        mContext = context;
    }

    public void restore(boolean isreset) {
        FMLog.d("FMPresetAdapter", "[FMPresetAdapter] restore() - enter");
        // Without a reset the old cursor is kept, even if the reloaded list is shorter.
        if (isreset) {
            mIndex = -1;
        }

        if (null == mPresetList) {
            mPresetList = FMUtils.getPresetList(mContext);
            FMLog.d("FMPresetAdapter", "[FMPresetAdapter] restore() - exit - 1");
        } else {
            // Empties the previous list before replacing it with the newly loaded one.
            mPresetList.clear();
            mPresetList = FMUtils.getPresetList(mContext);
            FMLog.d("FMPresetAdapter", "[FMPresetAdapter] restore() - exit");
        }
    }

    public int getPresetsNumber() {
        return null == mPresetList ? 0 : mPresetList.size();
    }

    public void reset() {
        mIndex = -1;
    }

    public int getCount() {
        return null == mPresetList ? 0 : mPresetList.size();
    }

    public Preset getFirstPreset() {
        // Returns null when nothing is loaded or the list is empty.
        return null == mPresetList || mPresetList.size() == 0 ? null : mPresetList.get(0);
    }

    public Preset getNowpreset() {
        Log.d("FMPresetAdapter", "[FMTuner] getNowPreset() - mIndex(" + mIndex + ") count(" + getCount() + ")");
        return (mIndex > -1 && mIndex < getCount()) ? mPresetList.get(mIndex) : null;
    }

    /**
     * Points mIndex at the first preset whose freq equals the argument. If none matches, mIndex
     * stays where it was, so next and previous step from the old cursor. An empty list forces 0,
     * and a list that was never loaded changes nothing.
     */
    private void moveIndex(int freq) {
        int count, i;
        Preset preset;

        if (null != mPresetList) {
            count = getCount();
            if (count == 0) {
                mIndex = 0;
            } else {
                for (i = 0; i < count; i++) {
                    preset = mPresetList.get(i);

                    if (preset.freq == freq) {
                        mIndex = i;
                        break;
                    }
                }
            }
        }
    }

    /**
     * With presets 87500, 95000 and 101100, freq 95000 moves the cursor to 1 then 2 and returns
     * 101100, while freq 101100 moves it to 2 then 3, which wraps to 0. An unknown freq with
     * mIndex -1 steps to 0, the first preset. With no presets the cursor ends at 0 and the result
     * is null.
     */
    public Preset next(int freq) {
        moveIndex(freq);

        FMLog.d("[FMPresetAdapter]", "[FMPresetAdapter][FMTuner] freq(" + freq
                + ") next mIndex[" + mIndex + "]");
        mIndex++;
        FMLog.d("[FMPresetAdapter]", "[FMPresetAdapter][FMTuner] freq(" + freq
                + ") next mIndex[" + mIndex + "]");

        if (mIndex >= getCount()) {
            mIndex = 0;
        }

        if (mIndex <= -1) {
            mIndex = 0;
        }

        return getNowpreset();
    }

    /**
     * With the same presets, freq 87500 moves the cursor to 0 then -1, which wraps to the last
     * index, 2. An unknown freq with mIndex -1 goes to -2 and also lands on the last preset.
     */
    public Preset previous(int freq) {
        moveIndex(freq);

        FMLog.d("[FMPresetAdapter]", "[FMPresetAdapter][FMTuner] previous freq(" + freq
                + ") mIndex[" + mIndex + "]");
        mIndex--;
        FMLog.d("[FMPresetAdapter]", "[FMPresetAdapter][FMTuner] previous freq(" + freq
                + ") mIndex[" + mIndex + "]");

        // Catches a cursor left beyond a shorter reloaded list; for example 5 with three presets
        // becomes 4, which is still out of range and resets to 0.
        if (mIndex >= getCount()) {
            mIndex = 0;
        }

        if (mIndex <= -1) {
            // With no presets the cursor stops at 0 and getNowpreset returns null.
            if (getCount() <= 0) {
                mIndex = 0;
            } else {
                mIndex = getCount() - 1;
            }
        }
        FMLog.d("[FMPresetAdapter]", "[FMPresetAdapter][FMTuner] previous freq(" + freq
                + ") mIndex[" + mIndex + "]");

        return getNowpreset();
    }

    public Preset getNearPreset(int freq) {
        int dis;
        int count = 0;
        int i;
        int minDistance;
        Preset preset;
        Preset retPreset = null;

        // Starting from freq itself means a preset wins only if it is strictly closer than that,
        // so a freq of 0 or below never matches, and ties keep the earlier preset. For example,
        // freq 100000 against 87500 (12500 away) and 101100 (1100 away) returns 101100.
        minDistance = freq;
        count = getCount();

        if (count == 0) {
            return null;
        } else {

            for (i = 0; i < count; i++) {
                preset = mPresetList.get(i);
                dis = Math.abs(freq - preset.freq);
                if (dis < minDistance) {
                    minDistance = dis;
                    retPreset = preset;
                }
            }
        }

        return retPreset;

    }

    public boolean presetExists(int freq) {
        int count = getCount();
        int i;
        Preset preset;

        if (count != 0) {
            for (i = 0; i < count; i++) {
                preset = mPresetList.get(i);

                if (preset.freq == freq) {
                    return true;
                }
            }

            return false;
        }

        return false;
    }

    public String getFrequencyTitle(int freq) {
        int count = getCount();
        int i;
        Preset preset;

        if (count != 0) {
            // A matching preset with a null or empty title is passed over and the scan goes on, so
            // a later preset with the same freq can supply the title; null means no match with a
            // title.
            for (i = 0; i < count; i++) {
                preset = mPresetList.get(i);

                // if find the match freq and has title, use this title to
                // update
                if ((preset.freq == freq) && (preset.title != null) &&
                        (preset.title.length() > 0)) {
                    return preset.title;
                }
            }

            return null;
        }

        return null;
    }

    /**
     * Returns the stored object itself, so any change to it shows up in the list.
     */
    public Preset searchPreset(int freq) {
        int count = getCount();

        if (count != 0) {
            Preset preset;
            for (int i = 0; i < count; i++) {
                preset = mPresetList.get(i);

                if (preset.freq == freq) {
                    return preset;
                }
            }

            return null;
        }

        return null;
    }
}
