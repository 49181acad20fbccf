package com.htc.fm.uiutil;

import android.util.Log;

import com.htc.util.debug.DebugFlags;

/**
 * Every method here logs only when DebugFlags.enabled is set, warnings and errors included, so
 * with the flag off nothing is written. Tags get a "[FMRadio]" prefix, except verbose output,
 * which always uses the tag "AutoTest".
 */
public class LogHelper {

    /**
     * send debug message out
     *
     * @param tag mapping by LOG.D
     * @param msg message.
     */
    public static void logDebug(String tag, String msg) {
        if (isDebugEnabled() == true) {
            Log.d("[FMRadio]" + tag, msg);
        }
    }

    public static boolean isDebugEnabled()
    {
    	return DebugFlags.enabled;
    }
    
    /**
     * send info message out
     *
     * @param tag mapping by LOG.I
     * @param msg message.
     */
    public static void logInfo(String tag, String msg) {

        if (isDebugEnabled() == true) {
            Log.i("[FMRadio]" + tag, msg);
        }
    }

    public static void logVerbose(String msg) {

        if (isDebugEnabled() == true) {
            Log.v("AutoTest", msg);
        }
    }
    /**
     * send warning message out
     *
     * @param tag mapping by LOG.W
     * @param msg message.
     */
    public static void logWarn(String tag, String msg) {

        if (isDebugEnabled() == true) {
            Log.w("[FMRadio]" + tag, msg);
        }
    }

    /**
     * send error message out
     *
     * @param tag mapping by LOG.E
     * @param msg message.
     */
    public static void logError(String tag, String msg) {

        if (isDebugEnabled() == true) {
            Log.e("[FMRadio]" + tag, msg);
        }
    }

    /**
     * get command name
     *
     * @param command to do.
     */
    public static String getCommandName(int command) {
        String name = null;
        // Codes 1 to 5 get a name; any other code comes back as its decimal string, so the result
        // is never null. For example, 42 returns "42".
        switch(command) {
            case 1:
                name = "WHAT_TURN_ON";
                break;
            case 2:
                name = "WHAT_TURN_OFF";
                break;
            case 3:
                name = "WHAT_SEEK_UP";
                break;
            case 4:
                name = "WHAT_SEEK_DOWN";
                break;
            case 5:
                name = "WHAT_TUNE";
                break;
            default:
                name = String.valueOf(command);
        }

        return name;
    }
}
