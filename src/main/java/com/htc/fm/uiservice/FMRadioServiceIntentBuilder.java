package com.htc.fm.uiservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.htc.fm.uiutil.LogHelper;

/**
 * FMRadioServiceIntentBuilder helps build and evaluate the intent for sending to the service.
 */
public class FMRadioServiceIntentBuilder {

    /**
     * The context is ignored; instances hold no state.
     */
    public FMRadioServiceIntentBuilder(final Context context) {

    }

    /**
     * Get a intent for the UI helper command, addressed to UI Service.
     */
    public static Intent getUiHelperIntent() {
        // Always addressed to UIService directly; freq -1 is the value used for commands that
        // carry no frequency, as in the commandN builders below.
        Intent intent = new Intent("com.htc.fm.uihelper");
        intent.putExtra("freq", -1);
        intent.putExtra("command", 105);
        intent.setComponent(new ComponentName("com.htc.fm", "com.htc.fm.uiservice.UIService"));
        return intent;
    }

    /**
     * Get a intent for tuning.
     *
     * @param freq frequency of the channel to tune to.
     */
    public static Intent getTuneIntent(final int freq) {
        return buildIntent(5, freq);
    }

    /**
     * Every built intent carries both command and freq extras, which isValidCommandIntent
     * requires. For example 112 and 113 go to UIService, while 1, 2, 3, 5 and 7 to 10 go to
     * FMRadioService.
     */
    private static Intent buildIntent(final int command, final int freq) {
        Intent intent = new Intent("com.htc.fmservice");
        intent.putExtra("command", command);
        intent.putExtra("freq", freq);
        // Commands 100 to 114 are handled by UI Service, the others by the FM service.
        if ( command >= 100 && command <= 114) {
            intent.setComponent(new ComponentName("com.htc.fm", "com.htc.fm.uiservice.UIService"));
        } else {
            intent.setComponent(new ComponentName("com.htc.fmservice", "com.htc.fmservice.FMRadioService"));
        }
        return intent;
    }

    /**
     * Get a intent for command 2.
     */
    public static Intent getCommand2Intent() {
        return buildIntent(2, -1);
    }

    /**
     * Get a intent for command 1.
     *
     * @param i frequency to put in the intent
     */
    public static Intent getCommand1Intent(final int i) {
        return buildIntent(1, i);
    }

    /**
     * Changes the given intent in place, overwriting its action and component.
     */
    private void setServiceComponent(final Intent intent) {
        intent.setAction("com.htc.fmservice");
        intent.setComponent(new ComponentName("com.htc.fmservice", "com.htc.fmservice.FMRadioService"));
    }

    /**
     * Get a intent for command 3.
     */
    public static Intent getCommand3Intent() {
        return buildIntent(3, -1);
    }

    /**
     * Valid only with both extras present and command at most 100; commands 101 to 114 are
     * rejected while 100 passes. No extras at all means invalid.
     */
    private boolean isValidCommandIntent(final Intent intent) {
        boolean isValid = false;
        Bundle bundle = intent.getExtras();
        if (null == bundle) {
            LogHelper.logDebug("[UISERVICE]FMRadioServiceIntentBuilder", "bundle is null!");
        } else {
            final int command = bundle.getInt("command");
            if (command <= 100
                    && bundle.containsKey("command") && bundle.containsKey("freq")) {
                isValid = true;
            }
        }

        return isValid;
    }

    /**
     * Get a intent for command 7.
     */
    public static Intent getCommand7Intent() {
        return buildIntent(7, -1);
    }

    /**
     * Get a intent for command 8.
     */
    public static Intent getCommand8Intent() {
        return buildIntent(8, -1);
    }

    /**
     * Get a intent for command 9.
     */
    public static Intent getCommand9Intent() {
        return buildIntent(9, -1);
    }

    /**
     * Get a intent for command 10.
     */
    public static Intent getCommand10Intent() {
        return buildIntent(10, -1);
    }


    /**
     * Get a intent for command 112.
     */
    public static Intent getCommand112Intent() {
        return buildIntent(112, -1);
    }

    /**
     * Get a intent for command 113.
     */
    public static Intent getCommand113Intent() {
        return buildIntent(113, -1);
    }

    /**
     * Returns 0 and redirects the intent to FMRadioService when valid; otherwise returns 3 and
     * leaves the intent untouched.
     */
    public int routeIntent(final Intent intent) {
        int errorcode = FMRADIO_SERVICE_ERROR;
        if (isValidCommandIntent(intent)) {
            setServiceComponent(intent);
            errorcode = FMRADIO_SERVICE_SUCCESS;
        }
        return errorcode;
    }

    private static final int FMRADIO_SERVICE_SUCCESS = 0;

    private static final int FMRADIO_SERVICE_ERROR = 3;
}
