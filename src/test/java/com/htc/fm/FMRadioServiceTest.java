/*
 * Binds FMRadioService in-process and drives it the ways a user can: service-start commands,
 * broadcast commands and direct binder calls. setUp gives the host two stations, Classic at 98100
 * and Rock at 101700, and plugs in a headset. It also resets the controller's static TunerInfo so
 * one test's frequency and prescan setting do not carry into the next. Every command first waits
 * for an idle tuner, and results are polled with waitFor because the tuner answers on its own
 * threads.
 */
package com.htc.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.android.providers.media.MediaProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FMRadioServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Uri presets = MediaStore.Audio.Media.getContentUri("internal");
    private Host host;
    private IFMRadioService radio;

    @Before
    public void setUp() throws Exception {
        // Each station is given as a frequency, a signal level and a name. The -60 for 98100 is
        // what getRssi turns into 15 below.
        Host.stations("98100:-60:Classic,101700:-75:Rock");
        host = new Host().headset(true);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        FMTunerController.TunerInfo.Freq = 0;
        FMTunerController.TunerInfo.AutoPrescanEnabled = true;
        // The bound IBinder is used directly as IFMRadioService, with no proxy.
        radio = (IFMRadioService) host.bind(new Intent(app, FMRadioService.class));
    }

    private long preset(int freq) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, FMUtils.mDataPrefix + freq);
        values.put(MediaStore.Audio.Media.MIME_TYPE, FMUtils.FM_MIME_TYPE);
        return Long.parseLong(app.getContentResolver().insert(presets, values).getLastPathSegment());
    }

    /** Waits until the tuner is idle: a command sent while it is busy is dropped. */
    private void idle() throws InterruptedException {
        waitFor(() -> call(() -> radio.getCmdState()) == 0);
    }

    private void command(String command) throws InterruptedException {
        idle();
        // The service reads the action from the command extra of its start intent.
        app.startService(new Intent(app, FMRadioService.class).putExtra("command", command));
        host.run();
    }

    private void broadcast(String command) throws InterruptedException {
        idle();
        app.sendBroadcast(new Intent("com.htc.fm.servicecommand").putExtra("command", command));
        host.run();
    }

    /**
     * Lets the tuner's threads and the chip stand-in answer until the condition holds. The minute
     * only ends a run whose answer never comes; a slow machine takes more turns, not a failure.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(1);
        while (!condition.getAsBoolean()) {
            assertTrue(System.nanoTime() < deadline);
            // Each turn advances the host by 100 and sleeps 5 ms of real time so the tuner threads
            // get to run.
            host.advance(100);
            Thread.sleep(5);
        }
    }

    private <T> T call(Callable<T> binderCall) {
        try {
            return binderCall.call();
        } catch (Exception e) {
            // RemoteException and other checked exceptions become unchecked so binder calls fit
            // inside BooleanSupplier lambdas.
            throw new IllegalStateException(e);
        }
    }

    private int freq() {
        return call(() -> radio.getFreq());
    }

    /** Whether the controller has broadcast this power state. */
    private boolean broadcastState(int state) {
        // A copy: the tuner's threads add to the list while it is read.
        for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            // State 1 is on and 0 is off, matching IFMRadioService's state numbers.
            if ("com.htc.fm.statechanged".equals(intent.getAction()) && intent.getIntExtra("state", -1) == state) {
                return true;
            }
        }
        return false;
    }

    private void turnOn() throws InterruptedException {
        command("togglepause");
        waitFor(() -> broadcastState(1));
        // Clearing the list keeps this power-on broadcast from matching a later wait for another
        // state.
        shadowOf(app).clearBroadcastIntents();
    }

    @Test
    public void togglePauseTurnsOnAtTheLastFrequencyAndOff() throws Exception {
        preset(98100);
        turnOn();
        // With Freq reset to 0, the first power-on lands on 87500 rather than on the 98100 preset.
        assertEquals(87500, freq());
        idle();
        radio.tune(101700);
        waitFor(() -> freq() == 101700);

        command("togglepause");
        waitFor(() -> broadcastState(0));

        turnOn();
        // Turning on again resumes at the last tuned frequency, 101700.
        assertEquals(101700, freq());
    }

    @Test
    public void broadcastTogglePauseTurnsOnFromOffAndOff() throws Exception {
        preset(98100);
        broadcast("togglepause");
        waitFor(() -> broadcastState(1));
        assertEquals(87500, freq());
        shadowOf(app).clearBroadcastIntents();

        broadcast("togglepause");
        waitFor(() -> broadcastState(0));
    }

    @Test
    public void nextAndPreviousStepThroughThePresets() throws Exception {
        preset(98100);
        preset(101700);
        preset(104000);
        turnOn();

        command("next");
        waitFor(() -> freq() == 98100);
        command("next");
        waitFor(() -> freq() == 101700);
        command("previous");
        waitFor(() -> freq() == 98100);
        command("previous");
        // Trace from 87500: next gives 98100, next gives 101700, previous gives 98100, and
        // previous gives 104000. Stepping back past the first preset wraps to the last.
        waitFor(() -> freq() == 104000);
    }

    @Test
    public void fastForwardAndRewindSeek() throws Exception {
        preset(98100);
        turnOn();

        command("ffstart");
        // Seeking up from 87500 stops at 98100, the first station given in setUp; seeking down
        // from there comes back to 87500.
        waitFor(() -> freq() == 98100);
        command("ffstop");
        command("rwstart");
        waitFor(() -> freq() == 87500);
        command("rwstop");
    }

    @Test
    public void presetDataChangedReloadsThePresets() throws Exception {
        long first = preset(98100);
        long second = preset(101700);
        turnOn();
        assertEquals(first, radio.getFirstPresetId());

        app.getContentResolver().delete(presets, "_id = " + first, null);
        broadcast("preset_data_changed");
        // Once the first row is deleted and the change is broadcast, the first preset id moves to
        // the second row.
        waitFor(() -> call(() -> radio.getFirstPresetId()) == second);
    }

    @Test
    public void binderAnswersStateFrequencyAndSignal() throws Exception {
        preset(98100);
        turnOn();
        idle();
        radio.tune(98100);

        waitFor(() -> freq() == 98100);
        // Example: level -60 gives (102 - 60) / 3 + 1 = 14 + 1 = 15.
        waitFor(() -> call(() -> radio.getRssi()) == (102 - 60) / 3 + 1);
        assertEquals(1, radio.getState());
        assertTrue(radio.isBroadcasting());
    }

    @Test
    public void scanSavesTheStationsWithAutoPrescanOff() throws Exception {
        radio.setAudoPrescanEnabled(false);
        turnOn();
        idle();
        radio.scan();

        // No presets exist, so getFirstPresetId stays -1 until the scan saves one; both stations
        // are stored by then.
        waitFor(() -> call(() -> radio.getFirstPresetId()) != -1);
        try (android.database.Cursor saved = app.getContentResolver().query(presets, null, null, null, null)) {
            assertEquals(2, saved.getCount());
        }
    }

    @Test
    public void aCallThatOutlastsTheRadioLeavesNothingToResume() throws Exception {
        preset(98100);
        turnOn();
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // The radio is turned off while the phone is ringing, and the call ends only after the
        // radio is already off.
        radio.turnOff();
        waitFor(() -> broadcastState(0));
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);

        FMRadioService service = host.service(FMRadioService.class);
        service.onUnbind(new Intent(app, FMRadioService.class));
        // With nothing to resume, unbinding stops the service.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
