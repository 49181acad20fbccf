/*
 * Caches the speaker flag of the audiopath.state preferences file, loaded once in the constructor
 * and defaulting to false. setSpeaker updates the cache and the file with apply, while isSpeaker
 * returns only the cache.
 */
package com.htc.fm.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SpeakerStore 
{
    private final SharedPreferences prefs;
    private boolean speaker;
    
    public SpeakerStore(Context ctx)
    {
        super();
        prefs = ctx.getSharedPreferences("audiopath.state", 0x4);
        speaker = loadSpeaker();
    }

    private boolean loadSpeaker()
    {
        return prefs.getBoolean("speaker", false);
    }

    public void setSpeaker(final boolean speaker)
    {
        this.speaker = speaker;
        prefs.edit().putBoolean("speaker", speaker).apply();
    }

    public boolean isSpeaker()
    {
        return speaker;
    }
}
