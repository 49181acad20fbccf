/*
 * Sends commands to the FM UI service by starting it with an explicit intent. The intent's extras
 * carry the frequency, the command code, and either a user-selected channel or a hash code. The
 * context passed to the constructor is used for every send.
 */
package com.htc.fm.uiutil;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class UiServiceSender {

    private Context context = null;
    private Class<?> targetClass = null;

    /**
     * targetClass is dereferenced for the log line, so a null target throws here.
     */
    public UiServiceSender(Context context, Class<?> tartget) {
        this.context = context;
        this.targetClass = tartget;
        LogHelper.logInfo("[COMMON]UIServiceSender", "[UIServiceSender] class " + targetClass.getName()
                + " Canonical name " + targetClass.getCanonicalName());
    }

    public void sendCommand(int frequency, int command) {
        sendCommandWithChannel(frequency, command, -1);
    }

    public void sendCommandWithChannel(int frequency, int command, int userSelectedChannel) {
        LogHelper.logDebug("[COMMON]UIServiceSender", "sendServiceWhat() freq: " + frequency + ", what: " + command
                + ", userSelectedChannel: " + userSelectedChannel);
        Intent serviceIntent = new Intent("com.htc.fm.uihelper");
        serviceIntent.putExtra("freq", frequency);
        serviceIntent.putExtra("command", command);
        serviceIntent.putExtra("user_selected_channel", userSelectedChannel);
        // The explicit component sends the intent to that one service, whatever other apps declare
        // for the action.
        serviceIntent.setComponent(new ComponentName("com.htc.fm", "com.htc.fm.uiservice.UIService"));
        // A failed start is caught and passed to logError, which prints only when debug flags are
        // on; otherwise the command is dropped with no trace.
        try {
            context.startService(serviceIntent);
        } catch (Exception e) {
            LogHelper.logError("[COMMON]UIServiceSender", "FMRadio UI Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Same intent as sendCommandWithChannel, but carrying hash_code in place of
     * user_selected_channel.
     */
    public void sendCommandWithHashCode(int hashCode, int frequency, int command) {
        LogHelper.logDebug("[COMMON]UIServiceSender", "sendServiceWhat() hashcode: " + hashCode + ", freq: "
                + frequency + ", what: " + command);
        Intent serviceIntent = new Intent("com.htc.fm.uihelper");
        serviceIntent.putExtra("freq", frequency);
        serviceIntent.putExtra("command", command);
        serviceIntent.putExtra("hash_code", hashCode);
        serviceIntent.setComponent(new ComponentName("com.htc.fm", "com.htc.fm.uiservice.UIService"));
        try {
            context.startService(serviceIntent);
        } catch (Exception e) {
            LogHelper.logError("[COMMON]UIServiceSender", "FMRadio UI Exception: " + e.getLocalizedMessage());
        }
    }
}
