/*
 * Tune button that repeats while held. A long press starts TuneRepeatTask, which calls
 * dispatchRepeat every 30 ms while the button stays pressed. A touch or key release then sends a
 * final cancel. The repeating flag and dispatchRepeat are the state shared with that task.
 */
package com.htc.fm.ap.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.htc.lib1.cc.widget.HtcImageButton;

public class FMTuneButton extends HtcImageButton {
    private Runnable repeatRunnable = new TuneRepeatTask(this);

    private RepeatListener repeatListener;
    private int repeatCount;
    private long downTime;
    boolean repeating = false;

    public FMTuneButton(final Context context) {
        this(context, null);
    }

    public FMTuneButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        this.setFocusable(true);
        this.setLongClickable(true);
    }

    /**
     * The first call after a reset only advances repeatCount, so the listener sees counts 1, 2, 3
     * from the second call on. A cancel reports -1 and resets the count, but only if at least one
     * repeat was counted, so a short tap never reaches the listener.
     */
    final void dispatchRepeat(final boolean cancel) {
        final long now = SystemClock.elapsedRealtime();
        if ((repeatListener != null) && (repeatCount > 0)) {
            final long duration = now - downTime;
            // Duration runs from the long-press start, because performLongClick resets downTime.
            repeatListener.onRepeat(this, duration, cancel ? -1 : repeatCount, cancel);
        }

        ++repeatCount;

        if (cancel) {
            repeatCount = 0;
            repeating = false;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Removes the pending repeat before the cancel is dispatched, so no repeat follows
                // it.
                this.removeCallbacks(repeatRunnable);

                if (downTime != 0) {
                    dispatchRepeat(true);
                    downTime = SystemClock.elapsedRealtime();
                }
                break;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // performLongClick will be called after LONG_PRESS_TIMEOUT
                    downTime = SystemClock.elapsedRealtime();
                    repeatCount = 0;
                    repeating = false;
                    break;

                case MotionEvent.ACTION_UP:
                    this.removeCallbacks(repeatRunnable);

                    if (downTime != 0) {
                        dispatchRepeat(true);
                        downTime = SystemClock.elapsedRealtime();
                    }
                    break;
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean performLongClick() {
        downTime = SystemClock.elapsedRealtime();
        repeatCount = 0;
        repeating = true;

        // The first repeat runs on the next animation frame, and TuneRepeatTask reposts itself
        // from there.
        postOnAnimation(repeatRunnable);
        // Returning true marks the long click as handled.
        return true;
    }

    public void setRepeatListener(RepeatListener listener) {
        repeatListener = listener;
    }
}
