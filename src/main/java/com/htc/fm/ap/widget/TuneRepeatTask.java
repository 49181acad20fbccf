/*
 * Repeat step for a held FMTuneButton. While repeating is set, it dispatches a repeat and
 * reschedules itself 30 ms later as long as the button stays pressed.
 */
package com.htc.fm.ap.widget;

class TuneRepeatTask implements Runnable {
    final FMTuneButton button;

    TuneRepeatTask(final FMTuneButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        if (this.button.repeating) {
            this.button.dispatchRepeat(false);
            if (button.isPressed()) {
                this.button.postOnAnimationDelayed(this, 30);
            }
        }
    }
}
