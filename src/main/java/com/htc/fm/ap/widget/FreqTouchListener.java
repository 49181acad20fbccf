/*
 * Callbacks for touch start, live frequency changes, cancel and drag end.
 */
package com.htc.fm.ap.widget;

public interface FreqTouchListener {
    void onFreqChanged(final int f);
    void onTouchCancel();
    void onTouchStart(final int f);
    void onTouchEnd(final int f);
}
