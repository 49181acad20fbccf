/*
 * Four-digit frequency display built on FreqRollBarBase's view switchers. A frequency is divided
 * by 100 and split into digits, least significant first. setFreqInternal schedules one message per
 * digit on animHandler, staggered by digitDelays. applyFreq either queues message 1 on
 * queueHandler or hands each digit straight to rotateSwitcher. animHandler must be set through
 * setHandler before setFreqInternal or clearAnimationQueue is called.
 */
package com.htc.fm.ap.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.htc.fm.R;
import com.htc.fm.uiutil.LogHelper;

public class FreqRollBar extends FreqRollBarBase {

    private static final int[] digitResIds = {
            R.drawable.fmradio_digit_0,
            R.drawable.fmradio_digit_1,
            R.drawable.fmradio_digit_2,
            R.drawable.fmradio_digit_3,
            R.drawable.fmradio_digit_4,
            R.drawable.fmradio_digit_5,
            R.drawable.fmradio_digit_6,
            R.drawable.fmradio_digit_7,
            R.drawable.fmradio_digit_8,
            R.drawable.fmradio_digit_9
    };

    private static final int[] switcherIds = {
            R.id.switcher, R.id.switcher2, R.id.switcher3, R.id.switcher4
    };

    /**
     * Start delay in milliseconds for each digit, indexed like the digit loop, so the lowest digit
     * moves first.
     */
    private static final int[] digitDelays = {
            0, 80, 160, 210
    };

    private Handler queueHandler = new RollBarHandler (this);

    Handler animHandler;

    /**
     * Last value passed to applyFreq, and a repeat of it is dropped; because it starts at 0, a
     * first call with 0 is dropped too.
     */
    int pendingFreq = 0;

    public FreqRollBar(Context context) {
        super(context);
    }

    public FreqRollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    final void setFreqInternal (int freq) {
        if (LogHelper.isDebugEnabled())
            LogHelper.logDebug("[AP]FreqRollBar", "setFreqInternal() freq: " + freq);
        
        int numbers[] = new int[4];
        int i = 0;

        // An identical frequency sends no animation or message.
        if (this.freq == freq) {
            LogHelper.logDebug("[AP]FreqRollBar", "FreqRollBar don't have to update");
            return;
        }

        // Rising frequencies use one animation set and falling ones the alternate set.
        if (this.freq < freq) {
            for (i = 0; i < 4; ++i) {
                switchers[i].setInAnimation(this.inAnimations[i]);
                switchers[i].setOutAnimation(this.outAnimations[i]);
            } 
        } else {
            for (i = 0; i < 4; ++i) {
                switchers[i].setInAnimation(this.inAltAnimations[i]);
                switchers[i].setOutAnimation(this.outAltAnimations[i]);
            }
        }

        this.freq = freq;
        final long currentTime = System.currentTimeMillis();
        // For 98700, f is 987, and the loop yields digits 7, 8, 9, 0 for positions 0 to 3.
        int f = freq / 100;

        for (i = 0; i < 4; i++) {
            numbers[i] = f % 10;
            f /= 10;

            final Message msg = this.animHandler.obtainMessage(31);
            DigitBounds bnds = new DigitBounds();
            // The bounds fields carry the digit position, the digit value, two fixed values and
            // the shared timestamp to the handler.
            bnds.left = i;
            bnds.top = numbers[i];
            bnds.right = 400;
            bnds.bottom = 1;
            bnds.timeStamp = currentTime;
            msg.obj = bnds;

            if (LogHelper.isDebugEnabled())
                LogHelper.logDebug("[AP]FreqRollBar", "  setFreqInternal() TimeStampOfUIStartingAdjust:" + currentTime);
            
            this.animHandler.sendMessageDelayed(msg, digitDelays[i]);
        }
    }

    /**
     * Drops queued message 1 and all pending per-digit messages, so none of them run.
     */
    public void clearAnimationQueue () {
        LogHelper.logDebug ("[AP]FreqRollBar", "clearAnimationQueue()");
        queueHandler.removeMessages (1);
        animHandler.removeMessages (31);
    }

    public void setFreqAnimated(int freq, boolean immediate) {
        applyFreq (freq, immediate, false);
    }

    public void applyFreq(int freq, boolean immediate, boolean skip) {
        if (pendingFreq != freq) {
            pendingFreq = freq;
        } else {
            return;
        }

        // With immediate, this only queues message 1 on queueHandler. Otherwise freq is stored
        // here and each digit is passed to rotateSwitcher.
        if (immediate) {
            queueHandler.sendEmptyMessage (1);
        } else {
            this.freq = freq;
            int r = freq / 100;

            for (int i = 0; i < 4; ++i) {
                // Uses the same digit split as setFreqInternal, with no delay between digits.
                rotateSwitcher(i, r % 10, 0, 0, skip);
                r /= 10;
            }
        }
    }

    @Override
    public boolean isReversed() {
        return false;
    }

    /**
     * Digit drawables, indexed by digit value 0 to 9.
     */
    @Override
    public int[] getNumberResourceId() {
        return digitResIds;
    }

    @Override
    public int[] getSwitcherId() {
        return switcherIds;
    }

    @Override
    public void setFreq(int f) {
        // Always takes the immediate path.
        this.setFreqAnimated(f, true);
    }

    public void setHandler(Handler h) {
        this.animHandler = h;
    }

}
