/*
 * Calls com.htc.lib1.cc.c.c.a with the activity and 4, then recreates the activity, in that order.
 */
package com.htc.fm.ap.activity;

import android.content.Context;

class RecreateRunnable implements Runnable {
    final BaseActivity activity;

    RecreateRunnable(BaseActivity _activity) {
        activity = _activity;
    }

    @Override
    public void run() {
        com.htc.lib1.cc.c.c.a((Context) activity, 4);
        activity.recreate();
    }
}
