package com.htc.fm.uiservice;

import java.util.Timer;
import java.util.TimerTask;

import com.htc.fm.uiutil.LogHelper;

/**
 * Runs on the given timer and checks how long the current command has been processing; once that
 * exceeds its limit it reports the timeout and stops both itself and the timer.
 */
class TimeoutTask extends TimerTask {

    /** The controller. */
    private ServiceQueueController controller;

    /** The stored timer. */
    private Timer timer;

    /** The start timer task time. */
    private long startTime = System.currentTimeMillis();

    /**
     * Create a task that checks whether the waiting command has finished within its time limit.
     *
     * @param controller
     *            the timeout callback.
     * @param timer
     *            the timer to schedule this task.
     */
    public TimeoutTask(ServiceQueueController controller, Timer timer) {
        this.timer = timer;
        this.controller = controller;
    }

    /**
     * The main task to do. At every running, it will calculate the waiting time. If time out, cancel the timer and send the callback.
     */
    @Override
    public void run() {
        int timeoutLimit = 30;
        // startTime is fixed when the task is built, so the wait includes any delay before the
        // first run. Dividing truncates to whole seconds, and the strict > below means a 30-second
        // limit fires only at 31 s.
        long waitedTime = (System.currentTimeMillis() - startTime) / 1000;

        // Command 5 gets a 5-second limit; every other command keeps 30.
        switch (controller.getProcessingCommand()) {
            case 5:
                timeoutLimit = 5;
            default:
                break;
        }

        LogHelper.logDebug("[UISERVICE]ServiceQueueController", "TimeoutTask wait Cmd: "
                + LogHelper.getCommandName(controller.getProcessingCommand()) + " in " + waitedTime + " / "
                + timeoutLimit + " seconds");

        if (waitedTime > timeoutLimit) {
            LogHelper.logDebug("[UISERVICE]ServiceQueueController", "TimeoutTask.cancel()");

            controller.onTimeout();

            // Cancelling this task and its timer means onTimeout is reported once, not on every
            // later tick.
            cancel();
            timer.cancel();
            timer = null;
        }
    }
}
