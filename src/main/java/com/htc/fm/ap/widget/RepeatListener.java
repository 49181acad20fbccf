/*
 * Callback for a held button, passing elapsed duration, repeat count and a cancel flag.
 */
package com.htc.fm.ap.widget;

import android.view.View;

public interface RepeatListener {
    void onRepeat(View button, long duration, int repeatCount,  boolean cancel);
}
