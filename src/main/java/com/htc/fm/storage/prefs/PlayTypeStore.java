/*
 * Caches the isFavorite flag of the play.type preferences file in a field read at construction.
 * setFavorite updates the field and the file via apply, and isFavorite returns only the field.
 */
package com.htc.fm.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PlayTypeStore 
{

    private final SharedPreferences prefs;
    private boolean favorite;

    public PlayTypeStore(Context ctx)
    {
        super();
        prefs = ctx.getSharedPreferences("play.type", 0x4);
        favorite = prefs.getBoolean("isFavorite", false);
    }

    public void setFavorite(final boolean isFavorite)
    {
        this.favorite = isFavorite;
        prefs.edit().putBoolean("isFavorite", favorite).apply();
    }

    public boolean isFavorite()
    {
        return favorite;
    }
}
