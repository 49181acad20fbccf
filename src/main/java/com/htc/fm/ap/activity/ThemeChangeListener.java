/*
 * Sets the activity's pendingAnimation when a is called with mode 0 or 1. Other modes leave the
 * flag as it is, and this listener never clears it.
 */
package com.htc.fm.ap.activity;

class ThemeChangeListener implements com.htc.lib1.cc.c.f {
    final BaseActivity activity;

    ThemeChangeListener(BaseActivity _activity) {
        activity = _activity;
    }

    @Override
    public void a(int mode) {
        if (mode == 0 || mode == 1) {
            activity.pendingAnimation = true;
        }
    }

}
