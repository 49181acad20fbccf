/*
 * Defers applying a frequency to a FreqRollBar. Message 1 polls every 100 ms until the bar's
 * animHandler has no message 31 queued, then calls setFreqInternal with pendingFreq, read at
 * delivery so the latest value wins. Other message codes are ignored.
 */
package com.htc.fm.ap.widget;

import android.os.Handler;
import android.os.Message;

import com.htc.fm.uiutil.LogHelper;

class RollBarHandler extends Handler
{

    final FreqRollBar rollBar;

    RollBarHandler(FreqRollBar freqrollbar)
    {
        // The no-argument Handler constructor binds to the creating thread's Looper, so messages
        // run on that thread.
        super();
        rollBar = freqrollbar;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if(LogHelper.isDebugEnabled())
        {
           LogHelper.logDebug("[AP]FreqRollBar", (new StringBuilder())
                        .append("mActionHandler handleMessage() what: ").append(msg.what).toString());
        }
        switch(msg.what)
        {
        default:
            return;

        case 1:
            // While the roll animation is still pending, retry shortly instead of applying the frequency
            if(rollBar.animHandler.hasMessages(31))
            {
                // Removing first keeps at most one retry of message 1 queued.
                removeMessages(1);
                sendEmptyMessageDelayed(1, 100L);
            } else
            {
                if(LogHelper.isDebugEnabled())
                {
                   LogHelper.logDebug("[AP]FreqRollBar", (new StringBuilder())
                                .append("mActionHandler handleMessage() mTempFreq:")
                                .append(rollBar.pendingFreq).toString());
                }
                rollBar.setFreqInternal(rollBar.pendingFreq);
            }
            return;
        }
    }
}
