/*
 * Reads and writes the power flag in the power.state preferences file on every call, defaulting to
 * false; writes go through apply asynchronously.
 */
package com.htc.fm.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PowerStore 
{
    private final SharedPreferences prefs;

    public PowerStore(Context ctx)
    {
        super();
        prefs = ctx.getSharedPreferences("power.state", 0x4);
    }

    public void setPower(boolean isOn)
    {
        prefs.edit().putBoolean("power", isOn).apply();
    }

    public boolean isPowerOn()
    {
        return prefs.getBoolean("power", false);
    }
}
