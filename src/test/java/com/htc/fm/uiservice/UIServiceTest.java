/*
 * Drives UIService end to end under Robolectric. Commands go in through UiServiceSender, and
 * system events arrive as real broadcasts or through the shadowed audio and telephony services.
 * Every check reads the service's own fields, the stores it writes, or the
 * com.htc.fmradio.uiupdate broadcasts it sends back, picked out by their command extra. Host is
 * built fresh in setUp and sets whether a headset is plugged in and whether the app is in the
 * foreground. Every helper that delivers something calls Host's run or advance before the test
 * asserts. Each test starts from the same station list, with 98100 as the stored last frequency.
 */
package com.htc.fm.uiservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.htc.fm.Host;
import com.htc.fm.ap.activity.FMRadioMain;
import com.htc.fm.storage.database.PresetController;
import com.htc.fm.storage.prefs.LastFreqStore;
import com.htc.fm.storage.prefs.PlayTypeStore;
import com.htc.fm.storage.prefs.PowerStore;
import com.htc.fm.uiutil.UiServiceSender;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UIServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * All commands in these tests go through this one sender, addressed to UIService.
     */
    private final UiServiceSender ui = new UiServiceSender(app, UIService.class);
    private Host host;

    @Before
    public void setUp() {
        // Two stations in the kHz:rssi:name form, 98100 at -60 named Classic and 101700 at -75
        // named Rock; scanWithNoStationsEndsAndPlaysTheFavorites replaces this list with an empty
        // one.
        Host.stations("98100:-60:Classic,101700:-75:Rock");
        host = new Host().headset(true).foreground(true);
        // Two tests depend on this starting value: the scan test expects to end back at 98100, and
        // the notification test expects its text to read 98.1 MHz.
        new LastFreqStore(app).setFreq(98100);
    }

    /**
     * Every command except the tunes passes -1 as its frequency; pairing each delivery with
     * host.run() is what the assertions after a send rely on.
     */
    private void send(int freq, int command) {
        ui.sendCommand(freq, command);
        host.run();
    }

    private void system(Intent broadcast) {
        app.sendBroadcast(broadcast);
        host.run();
    }

    private UIService service() {
        return host.service(UIService.class);
    }

    /** The UI messages with this code that the service has sent so far. */
    private List<Intent> toUi(int code) {
        List<Intent> found = new ArrayList<>();
        // A copy: the queue's timer thread adds to the list while it is read.
        for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            // A message with no command extra reads -1 here and so never matches any code the
            // tests ask for.
            if ("com.htc.fmradio.uiupdate".equals(intent.getAction()) && intent.getIntExtra("command", -1) == code) {
                found.add(intent);
            }
        }
        return found;
    }

    private Intent lastToUi(int code) {
        List<Intent> found = toUi(code);
        // Gives null when nothing with this code has been sent yet, which the timeout loop polls
        // for.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private boolean transientMute() {
        // Reads the newest 1019 message; if none was sent, this throws NullPointerException and
        // the test fails.
        return lastToUi(1019).getBooleanExtra("transient_mute", false);
    }

    @Test
    public void refusesTurnOnWithoutHeadsetAndWhileOn() {
        // With no headset, the turn-on must be answered with power false, and Host must hold no
        // FMRadioService instance.
        host.headset(false);
        send(-1, 1);
        assertFalse(lastToUi(1001).getBooleanExtra("power", true));
        assertNull(host.service(com.htc.fmservice.FMRadioService.class));

        host.headset(true);
        // The plug event alone, with no new command, is expected to bring power on.
        system(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(service().powerOn);
        // A second turn-on while already on must still produce exactly one more 1001 message, and
        // that message must report power true.
        int switched = toUi(1001).size();
        send(-1, 1);
        assertEquals(switched + 1, toUi(1001).size());
        assertTrue(lastToUi(1001).getBooleanExtra("power", false));
    }

    @Test
    public void queueRefusesDuplicatesAndTimesOutAnUnansweredTune() throws InterruptedException {
        send(-1, 1);
        // With the FM service hung, the tune gets no answer and stays pending. Command 8 is then
        // sent twice, and the newest 1015 message must name 8 in its unlock_state_machine_flag
        // extra.
        host.hang(com.htc.fmservice.FMRadioService.class, true);
        send(99000, 5);
        send(-1, 8);
        send(-1, 8);
        assertEquals(8, lastToUi(1015).getIntExtra("unlock_state_machine_flag", -1));

        // The queue's timer runs on real time; the minute only ends a run whose timeout never comes.
        long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(1);
        // Host runs between 100 ms sleeps. If the minute passes with no 1014 message, lastToUi
        // gives null and the next line fails with NullPointerException.
        while (lastToUi(1014) == null && System.nanoTime() < deadline) {
            Thread.sleep(100);
            host.run();
        }
        assertEquals(5, lastToUi(1014).getIntExtra("timeout_command", -1));

        // Once the hang is lifted, the same tune is expected to complete and store 99000, so the
        // timed-out tune no longer blocks the queue.
        host.hang(com.htc.fmservice.FMRadioService.class, false);
        send(99000, 5);
        assertEquals(99000, new LastFreqStore(app).getFreq());
    }

    @Test
    public void aTuneOutsideTheBandGoesToItsEdge() {
        send(-1, 1);
        // The FMRadioService under stubs answers a tune with exactly the frequency it is given.
        // Here 120000 kHz is above the 87500 to 108000 band, and the stored value must end at the
        // top edge, 108000.
        send(120000, 5);
        assertEquals(108000, new LastFreqStore(app).getFreq());
    }

    @Test
    public void scanWithNoStationsEndsAndPlaysTheFavorites() {
        // An empty list leaves FMRadioService.stations() empty, because the one blank entry has
        // fewer than two fields, so every seek ends at a band edge. The only preset is 104000.
        Host.stations("");
        PresetController.insertPreset(app, 104000, null, true, false);
        send(-1, 1);

        send(-1, 106);

        // After command 106, four things must hold: a 1008 message was sent, the count at index 1
        // of getCounts is 0, the play type is favorites, and the frequency is back at 98100.
        assertNotNull(lastToUi(1008));
        assertEquals(0, PresetController.getCounts(app)[1]);
        assertTrue(new PlayTypeStore(app).isFavorite());
        assertEquals(98100, new LastFreqStore(app).getFreq());
    }

    @Test
    public void headsetUnplugTurnsOffAndPlugInTurnsBackOn() {
        send(-1, 1);

        // Host's headset flag is changed to match each plug intent's state extra before that
        // intent is sent.
        host.headset(false);
        system(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertFalse(lastToUi(1006).getBooleanExtra("headset_state", true));
        // The unplug must clear both the in-memory powerOn and the stored PowerStore flag.
        assertFalse(service().powerOn);
        assertFalse(new PowerStore(app).isPowerOn());

        host.headset(true);
        system(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(service().powerOn);
    }

    @Test
    public void airplaneModeTurnsTheRadioOff() {
        send(-1, 1);

        // The system setting and the broadcast's state extra both say airplane mode is on, so the
        // test holds whichever one the service reads.
        Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        system(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));

        assertTrue(lastToUi(1011).getBooleanExtra("airplane_state", false));
        assertFalse(service().powerOn);
    }

    @Test
    public void shutdownRecordsOffAndUnlockStopsTheIdleService() {
        send(-1, 1);
        host.foreground(false);

        system(new Intent(Intent.ACTION_SHUTDOWN));
        // Shutdown must clear the stored power flag and cancel notification id 1, the one
        // notificationWhileOnOpensTheTuner reads.
        assertFalse(new PowerStore(app).isPowerOn());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));

        // After the unlock broadcast and 5000 ms of Host time with the app in the background, Host
        // must hold no UIService.
        system(new Intent(Intent.ACTION_USER_PRESENT));
        host.advance(5000);
        assertNull(service());
    }

    @Test
    public void audioFocusLossMutesAndGainRestores() {
        send(-1, 1);
        // This is the listener UIService gave with its last focus request, so calling it directly
        // acts as the system changing audio focus.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;

        // A transient loss mutes the radio but keeps power on.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        host.run();
        assertTrue(transientMute());
        assertTrue(service().powerOn);

        // A gain must lift the mute within 100 ms of Host time.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        host.advance(100);
        assertFalse(transientMute());

        // A permanent loss turns the radio off.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        host.run();
        assertFalse(service().powerOn);
    }

    @Test
    public void aTurnOnAfterAFocusLossGoesStraightBackOff() {
        send(-1, 1);
        AudioManager audio = app.getSystemService(AudioManager.class);
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // Kept so it can be compared by identity at the end: a new focus request would replace it.
        Object lastRequest = shadowOf(audio).getLastAudioFocusRequest();

        // Plugged in again while the loss turns the radio off, so it comes on once more.
        system(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        host.advance(100);

        // The radio must still be off, and the last focus request must be the same object, so no
        // new focus request was made.
        assertFalse(service().powerOn);
        assertSame(lastRequest, shadowOf(audio).getLastAudioFocusRequest());
    }

    @Test
    public void aCallAtTurnOnMutesUntilItEnds() {
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        // The call is already off-hook before the turn-on, so the mute must come from a check made
        // at turn-on, not from a call-state change.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);

        send(-1, 1);
        assertTrue(transientMute());

        // Setting the call idle must lift the mute within 500 ms of Host time.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        host.advance(500);
        assertFalse(transientMute());
    }

    @Test
    public void stopsInTheBackgroundOnlyWhileOff() {
        host.foreground(false);
        // Commands 111 and 110, sent while off and in the background, must still leave the service
        // alive 5000 ms later.
        send(-1, 111);
        send(-1, 110);
        host.advance(5000);
        assertNotNull(service());

        send(-1, 1);
        // Command 111 while on also leaves the service running.
        send(-1, 111);
        host.advance(5000);
        assertNotNull(service());

        // Only after command 2 turns the radio off does the 5000 ms advance end with no service.
        send(-1, 2);
        host.advance(5000);
        assertNull(service());
    }

    @Test
    public void notificationWhileOnOpensTheTuner() {
        // The preset at 98100 named Jazz gives the text "98.1 MHz (Jazz)": 98100 kHz shown as MHz
        // with one decimal, followed by the preset name.
        PresetController.insertPreset(app, 98100, "Jazz", true, false);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        send(-1, 1);

        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("98.1 MHz (Jazz)", notification.extras.getString(Notification.EXTRA_TEXT));
        // The tap intent is resolved through the package manager to check that it reaches
        // FMRadioMain.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(FMRadioMain.class.getName(),
                app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);

        // Command 2 must cancel notification id 1.
        send(-1, 2);
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void lockScreenClientFollowsThePower() throws Exception {
        send(-1, 1);
        assertEquals(RemoteControlClient.PLAYSTATE_PLAYING, lockScreenState());

        send(-1, 2);
        assertEquals(RemoteControlClient.PLAYSTATE_STOPPED, lockScreenState());
    }

    /**
     * Neither the client nor its state is exposed, so both are read by reflection: first
     * LockScreenController's private remoteControlClient field, then RemoteControlClient's private
     * mPlaybackState. A renamed field throws NoSuchFieldException and fails the test.
     */
    private int lockScreenState() throws Exception {
        java.lang.reflect.Field client = LockScreenController.class.getDeclaredField("remoteControlClient");
        client.setAccessible(true);
        java.lang.reflect.Field state = RemoteControlClient.class.getDeclaredField("mPlaybackState");
        state.setAccessible(true);
        return state.getInt(client.get(service().lockScreenController));
    }
}
