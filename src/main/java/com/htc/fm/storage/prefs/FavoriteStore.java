/*
 * Keeps the isFavorite flag from the list.state preferences file in a field loaded at
 * construction. setFavorite updates the field and writes to disk asynchronously with apply, while
 * isFavorite reads only the field.
 */
package com.htc.fm.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class FavoriteStore 
{
    private final SharedPreferences prefs;
    private boolean favorite;

    public FavoriteStore(Context ctx)
    {
        super();
        prefs = ctx.getSharedPreferences("list.state", 0x4);
        favorite = loadFavorite();
    }

    private boolean loadFavorite()
    {
        return prefs.getBoolean("isFavorite", false);
    }

    public void setFavorite(final boolean isFavorite)
    {
        this.favorite = isFavorite;
        prefs.edit().putBoolean("isFavorite", isFavorite).apply();
    }

    public boolean isFavorite()
    {
        return favorite;
    }
}
