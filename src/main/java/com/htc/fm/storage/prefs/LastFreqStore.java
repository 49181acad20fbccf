/*
 * Stores the last frequency under freq in the last.freq preferences file and reads it fresh on
 * each call. getFreq falls back to FmRadioUtil.startFrequency, while hasFreq treats -1 as absent.
 */
package com.htc.fm.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.htc.fm.uiutil.FmRadioUtil;

public class LastFreqStore 
{
    
    private final SharedPreferences prefs;

    public LastFreqStore(Context ctx)
    {
        super();
        prefs = ctx.getSharedPreferences("last.freq", 0x4);
    }

    public int getFreq()
    {
        return prefs.getInt("freq", FmRadioUtil.startFrequency);
    }

    public void setFreq(final int freq)
    {
        prefs.edit().putInt("freq", freq).apply();
    }
    
    public boolean hasFreq()
    {
        return (-1 != prefs.getInt("freq", -1));
    }

}
