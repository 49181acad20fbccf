/*
 * Runnable that calls recreate() on the held activity when run, posted by
 * FmRadioUtil.recreateActivity.
 */
package com.htc.fm.uiutil;

import android.app.Activity;

final class RecreateTask implements Runnable {

    final Activity activity;

    RecreateTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.recreate();
    }
}
