package com.htc.fm.uiservice;

import android.content.Intent;

import com.htc.fm.uiutil.LogHelper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;

/**
 * This class manages the command sequence for sending to the service.
 */
public class ServiceQueueController {
    /**
     * Pending commands in arrival order. At most one command is in flight, held in
     * processingCommand, with -1 meaning idle.
     */
    private Queue<QueueCommand> commandQueue = new LinkedList<QueueCommand>();

    private int processingCommand = -1;

    private Timer timeoutTimer;

    private UIService uiService = null;

    public ServiceQueueController(final UIService uiService) {
        this.uiService = uiService;
    }

    /**
     * The in-flight command counts as queued as well.
     */
    private boolean isCommandQueued(final int what) {
        boolean isQueued = false;

        if (processingCommand == what) {
            isQueued = true;
        } else {
            Iterator<QueueCommand> itr = commandQueue.iterator();
            while (itr.hasNext()) {
                if (itr.next().getWhat() == what) {
                    isQueued = true;
                    break;
                }
            }
        }

        return isQueued;
    }

    private void pullQueueToProcess() {
        LogHelper.logDebug("[UISERVICE]ServiceQueueController", "+pullQueueToProcess()");

        LogHelper.logDebug("[UISERVICE]ServiceQueueController", "  pullQueueToProcess() info commandQueue: " + commandQueue);
        LogHelper.logDebug("[UISERVICE]ServiceQueueController", "  pullQueueToProcess() info commandProcessing: "
                + processingCommand);

        if (!commandQueue.isEmpty()) {
            // The head of the queue is started only when nothing is in flight.
            if (-1 == processingCommand) {
                final QueueCommand queueCommand = commandQueue.poll();
                processingCommand = queueCommand.getWhat();

                LogHelper.logDebug("[UISERVICE]ServiceQueueController", "  pullQueueToProcess() sendServiceWhat what: "
                        + queueCommand.getCommand() + ", freq: " + queueCommand.getFreq());

                uiService.startService(queueCommand.getIntent());

                // Commands 1 to 5 wait for a callback, guarded by a timeout timer.
                if ((1 == processingCommand)
                        || (2 == processingCommand)
                        || (5 == processingCommand)
                        || (3 == processingCommand)
                        || (4 == processingCommand)) {
                    LogHelper.logDebug("[UISERVICE]ServiceQueueController", "Timer for processing command start");
                    // The timer fires first after 1 s and then every 1 s until onCallbackReceived
                    // cancels it.
                    timeoutTimer = new Timer();
                    TimeoutTask timeoutTask = new TimeoutTask(this, timeoutTimer);
                    timeoutTimer.scheduleAtFixedRate(timeoutTask, 1000L, 1000L);
                } else {
                    // Commands outside 1 to 5 count as done once sent, so the next queued command
                    // goes out at once; this repeats until the queue is empty or a command waits
                    // for a callback.
                    resetAndProcessNext();
                }
            } else {
                LogHelper.logDebug("[UISERVICE]ServiceQueueController",
                        "  pullQueueToProcess() Intent is working what: " + processingCommand);
            }
        } else {
            LogHelper.logDebug("[UISERVICE]ServiceQueueController", "  pullQueueToProcess() Queue is empty!");
        }

        LogHelper.logDebug("[UISERVICE]ServiceQueueController", "-pullQueueToProcess()");
    }

    /**
     * Reset processing command to idle and process next command.
     */
    public void resetAndProcessNext() {
        processingCommand = -1;

        pullQueueToProcess();
    }

    /**
     * Process the callback when FM service finish executing a command.
     *
     * @param command FMRadio command processed by the service.
     */
    public void onCallbackReceived(final int command) {
        LogHelper.logDebug("[UISERVICE]ServiceQueueController", "+callbackReceived()" + " command: " + command
                + ", commandProcessing: " + processingCommand);

        // The timer repeats, so it must be cancelled here or it would keep firing for later
        // commands.
        if (null != timeoutTimer) {
            timeoutTimer.cancel();
            timeoutTimer = null;
            LogHelper.logDebug("[UISERVICE]ServiceQueueController", "Timer for processing command end");
        }

        // The command argument is not compared with processingCommand; any callback releases the
        // command in flight.
        resetAndProcessNext();

        LogHelper.logDebug("[UISERVICE]ServiceQueueController", "-callbackReceived()");
    }

    /**
     * Add a command to send to the FM service.
     *
     * @param intent Intent for a FMRadio command to send to the service.
     */
    public void addCommand(final Intent intent) {
        LogHelper.logDebug("[UISERVICE]ServiceQueueController", "+add()" + " intent: " + intent);

        if (null != intent) {
            // An intent without a command becomes -1, the same value as the idle marker, so while
            // idle isCommandQueued(-1) is true and such an intent is rejected.
            final int what = intent.getIntExtra("command", -1);

            final QueueCommand queueCommand = new QueueCommand(what, intent);

            LogHelper.logDebug("[UISERVICE]ServiceQueueController",
                    "  add() info " + queueCommand.toString());
            LogHelper.logDebug("[UISERVICE]ServiceQueueController", "  add() info commandQueue: "
                    + commandQueue);
            LogHelper.logDebug("[UISERVICE]ServiceQueueController", "  add() info commandProcessing: "
                    + processingCommand);

            // Rejects a duplicate of a queued or in-flight command, and either command of the
            // pairs 1 and 2, or 3 and 4, while the other one is pending.
            if (!isCommandQueued(what)
                    && !(isCommandQueued(1) && (2 == what))
                    && !(isCommandQueued(2) && (1 == what))
                    && !(isCommandQueued(3) && (4 == what))
                    && !(isCommandQueued(4) && (3 == what))) {
                // Nothing is accepted while command 2 is pending; command 1 is also refused while
                // 5, 3 or 4 is pending.
                if (!isCommandQueued(2)
                        && !(isCommandQueued(5) && (1 == what))
                        && !(isCommandQueued(3) && (1 == what))
                        && !(isCommandQueued(4) && (1 == what))) {
                    LogHelper.logDebug("[UISERVICE]ServiceQueueController",
                            "  add() Add to queue.");

                    commandQueue.add(queueCommand);
                    pullQueueToProcess();
                } else {
                    LogHelper.logDebug("[UISERVICE]ServiceQueueController",
                            "  add() Ignore the irrational command.");

                    // A refused command still makes UIService reset its flag for that command.
                    unlockStateMachine(what);
                }
            } else {
                LogHelper.logDebug("[UISERVICE]ServiceQueueController",
                        "  add() It is the wrong state.");

                unlockStateMachine(what);
            }
        }

        LogHelper.logDebug("[UISERVICE]ServiceQueueController", "-add()");
    }

    /**
     * Notify this controller whether it is locked. If locked, drop all commands in queue.
     * 
     * @param isLocked whether the controller is locked.
     */
    public void setLocked(final boolean isLocked) {
        LogHelper.logDebug("[UISERVICE]ServiceQueueController", "+setRIVALocked()" + " isLocked: " + isLocked);
        // Locking drops the queue, cancels a running timeout timer and marks the controller idle.
        // Passing false does nothing.
        if (isLocked) {
            commandQueue.clear();
            if (null != timeoutTimer) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
            processingCommand = -1;
        }

        LogHelper.logDebug("[UISERVICE]ServiceQueueController", "-setRIVALocked()");
    }

    /**
     * Process command timeout event.
     */
    public void onTimeout() {
        LogHelper.logDebug("[UISERVICE]ServiceQueueController", "+timeoutEvent()");

        // Must run before resetAndProcessNext, which sets processingCommand back to -1.
        uiService.timeoutEvent(processingCommand);

        resetAndProcessNext();

        LogHelper.logDebug("[UISERVICE]ServiceQueueController", "-timeoutEvent()");
    }

    /**
     * Notify the service to reset the corresponding state.
     *
     * @param command FMRadio command whose state is to be reset.
     */
    public void unlockStateMachine(final int command) {
        LogHelper.logDebug("[UISERVICE]ServiceQueueController", "+unlockStateMachineFlag()" + " command: " + command);
        uiService.unlockStateMachineFlag(command);
        LogHelper.logDebug("[UISERVICE]ServiceQueueController", "-unlockStateMachineFlag()");
    }

    /**
     * Get the command the service is currently processing.
     *
     * @return FMRadio command the service is currently processing.
     */
    public int getProcessingCommand() {
        // -1 when nothing is in flight.
        return processingCommand;
    }
}
