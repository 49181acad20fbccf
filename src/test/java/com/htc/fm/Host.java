/*
 * Stands in for the system around the app under test. Started-service intents are taken from
 * Robolectric's queue and delivered straight to one cached service instance per class name, with
 * rising start ids. A service that stops itself is destroyed and dropped, so its next start
 * creates a new instance. run repeats passes that deliver services, wait for background threads
 * through settle, and idle the main looper, until a pass finds nothing to do. The setters return
 * this so they can be chained.
 */
package com.htc.fm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.htc.fm.ap.activity.FMRadioMain;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The host's part of a run under Robolectric: it hands each started service intent to the
 * Service class that the intent names and keeps that service alive until it stops itself, runs
 * the loopers, and sets what the phone reports (headset, airplane mode, the app on top).
 */
public class Host {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One controller per service class name. An entry lives from the first start or bind until the
     * service stops itself.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Class names whose start intents are taken off the queue but never delivered.
     */
    private final Set<String> hung = new HashSet<>();
    /**
     * Incremented before each delivery, so the first start id is 1.
     */
    private int startId = 0;

    /** The stations that the FM service stand-in receives, as "kHz:rssi:name,...". */
    public static void stations(String stations) {
        System.setProperty("fm.stations", stations);
    }

    public Host headset(boolean plugged) {
        app.getSystemService(AudioManager.class).setWiredHeadsetOn(plugged);
        return this;
    }

    public Host airplane(boolean on) {
        // Written as 1 or 0, the integer form this setting takes.
        Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, on ? 1 : 0);
        return this;
    }

    /** Whether the app's screen is the top task, as the activity manager reports it. */
    public Host foreground(boolean onTop) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Only the package tells the two cases apart. The class name stays FMRadioMain either way.
        task.topActivity = new ComponentName(onTop ? app.getPackageName() : "com.android.launcher",
                FMRadioMain.class.getName());
        // Replaces the whole task list with this single task.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        return this;
    }

    /** Whether a service stops answering: the intents started for it are lost. */
    public Host hang(Class<? extends Service> serviceClass, boolean hang) {
        if (hang) {
            hung.add(serviceClass.getName());
        } else {
            hung.remove(serviceClass.getName());
        }
        return this;
    }

    /** Opens the next activity that the app started, as the system would, or returns null. */
    public Activity nextActivity() {
        // Taking the intent consumes it, so each started activity is opened at most once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            // Needs an explicit intent, because the class is looked up by the intent's component
            // name.
            Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create, start and resume, using the intent the app
            // sent.
            Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
            // Lets the new activity's services and posted work finish before the activity is
            // returned.
            run();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + intent.getComponent(), e);
        }
    }

    /** Binds to the service that the intent names, creating it if need be, as the system would. */
    public IBinder bind(Intent intent) {
        // onBind is called directly, so the service sees no binding lifecycle beyond that call.
        return controller(intent).get().onBind(intent);
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> serviceClass) {
        ServiceController<? extends Service> controller = services.get(serviceClass.getName());
        // Null when the service was never started or bound, or has stopped itself and been
        // destroyed.
        return controller == null ? null : (T) controller.get();
    }

    /**
     * Runs started services and every looper until nothing is left to do now. The app's other
     * threads run by themselves; each pass waits until they have taken what they were handed
     * before the main looper runs, as they would on the phone.
     */
    public void run() {
        // A pass counts as busy if it delivered a service, ran the main looper, destroyed a
        // service, or left a new start queued. The loop ends after the first pass that does none
        // of these.
        boolean busy = true;
        while (busy) {
            busy = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                deliver(intent);
                busy = true;
            }
            settle();
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                busy = true;
            }
            // When stopServices destroyed something, the peek is skipped but the pass repeats
            // anyway. The peek leaves a queued intent for the next pass to deliver.
            busy |= stopServices() || shadowOf(app).peekNextStartedService() != null;
        }
    }

    /**
     * Waits until the app's other threads (those of the main thread's group) have taken what they
     * were handed: none is running or waiting for a lock, and every background looper has handled
     * the messages that are due. A thread that the app has just started counts as running.
     */
    private static void settle() {
        // Busy-waits with yields, and never returns while some thread of the group stays runnable
        // or blocked or a background looper keeps finding work.
        while (running()) {
            Thread.yield();
        }
    }

    private static boolean running() {
        Thread self = Thread.currentThread();
        // Eight spare slots are added because enumerate silently drops threads that no longer fit
        // if new ones start between the two calls.
        Thread[] threads = new Thread[self.getThreadGroup().activeCount() + 8];
        // enumerate also walks subgroups and returns how many slots it filled, so only those slots
        // are read.
        for (int i = self.getThreadGroup().enumerate(threads) - 1; i >= 0; i--) {
            Thread.State state = threads[i].getState();
            // The calling thread is always runnable, so it is left out. Waiting and timed-waiting
            // threads count as done.
            if (threads[i] != self && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
                return true;
            }
        }
        boolean busy = false;
        // Every live background looper is idled in this pass even after one is found busy, so each
        // gets its due messages handled.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The main looper is left to run(), and loopers whose threads have ended are ignored.
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                busy |= idle(looper);
            }
        }
        return busy;
    }

    /**
     * Idles a background looper that is not idle, and tells whether it was not. Robolectric lists
     * a looper before it can be controlled, and one that quits can no longer be: either is looked
     * at again on the next pass. One whose thread died of an exception fails the run.
     */
    private static boolean idle(Looper looper) {
        try {
            if (shadowOf(looper).isIdle()) {
                return false;
            }
            shadowOf(looper).idle();
        } catch (NullPointerException | IllegalStateException e) {
            // Only exceptions without a cause are swallowed. Returning true then makes settle look
            // at the looper again on its next pass.
            if (e.getCause() != null) {
                throw e;
            }
        }
        return true;
    }

    /** Lets the given time pass, once the app's threads are done with the present, then runs until idle. */
    public void advance(long millis) {
        settle();
        // Moves the clock forward and runs the main-looper tasks that fall due within the
        // interval. Background loopers catch up during the run that follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        run();
    }

    private void deliver(Intent intent) {
        String name = intent.getComponent().getClassName();
        // A hung service still has its intent taken off the queue, so run does not loop on it.
        if (!hung.contains(name)) {
            // Straight to the service: the controller's startCommand would also run the main
            // looper, before the app's threads have taken what this command hands them.
            controller(intent).get().onStartCommand(intent, 0, ++startId);
        }
    }

    private ServiceController<? extends Service> controller(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                // The service is built with the first intent that names it and is only created
                // here. Later starts and binds share this instance.
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no service " + name, e);
            }
            services.put(name, controller);
        }
        return controller;
    }

    /** Destroys the services that stopped themselves, as the system would. */
    private boolean stopServices() {
        boolean stopped = false;
        // The keys are copied first because entries are removed while looping.
        for (String name : services.keySet().toArray(new String[0])) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                // The entry is removed before destroy. A start issued during onDestroy therefore
                // creates a fresh instance on the next pass.
                services.remove(name).destroy();
                stopped = true;
            }
        }
        return stopped;
    }
}
