package com.htc.fm.uiservice;

import android.content.Intent;

import com.htc.fm.uiutil.FmRadioUtil;
import com.htc.fm.uiutil.LogHelper;

/**
 * This class abstracts a FM command so it can be sent to the service.
 */
class QueueCommand {
    private int command;
    private Intent intent;

    /**
     * command is stored separately from the intent's command extra; getWhat returns the stored
     * value, getCommand reads the intent again.
     */
    public QueueCommand(final int command, final Intent intent) {
        this.command = command;
        this.intent = intent;

        // Clamp the frequency of a tune command into the supported range.
        if ((null != this.intent) && (5 == this.command)) {
            // Out-of-range values are replaced in the caller's intent itself, e.g. a freq below
            // startFrequency becomes startFrequency; in-range values are left as they are.
            final int freq = this.intent.getIntExtra("freq", 0);
            if (FmRadioUtil.startFrequency > freq) {
                LogHelper.logDebug("[UISERVICE]ServiceQueueController", "wrong frequency(" + freq
                        + ") must between " + FmRadioUtil.startFrequency + " and " + FmRadioUtil.stopFrequency);
                this.intent.putExtra("freq", FmRadioUtil.startFrequency);
            } else if (FmRadioUtil.stopFrequency < freq) {
                LogHelper.logDebug("[UISERVICE]ServiceQueueController", "wrong frequency(" + freq
                        + ") must between " + FmRadioUtil.startFrequency + " and " + FmRadioUtil.stopFrequency);
                this.intent.putExtra("freq", FmRadioUtil.stopFrequency);
            }
        }
    }

    /**
     * Return the command in this instance.
     *
     * @return Command in this instance.
     */
    public int getWhat() {
        return command;
    }

    /**
     * Return the intent of the command in this instance.
     *
     * @return Intent of the command in this instance.
     */
    public Intent getIntent() {
        return intent;
    }

    /**
     * Return the command of the command in this instance.
     *
     * @return Command of the command in this instance.
     */
    public int getCommand() {
        // -1 when there is no intent or no command extra.
        int retValue = -1;
        if (null != intent) {
            retValue = intent.getIntExtra("command", -1);
        }

        return retValue;
    }

    /**
     * Return the frequency of the command in this instance.
     *
     * @return Frequency of the command in this instance.
     */
    public int getFreq() {
        // -1 without an intent, 0 when the freq extra is missing.
        return (null == intent) ? -1 : intent.getIntExtra("freq", 0);
    }

    @Override
    public String toString() {
        return "queue_command: " + getWhat() + ", command: " + getCommand() + ", freq: " + getFreq();
    }
}
