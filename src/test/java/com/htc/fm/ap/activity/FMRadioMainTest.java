/*
 * Checks the tuner screen with a Host standing in for the system: a headset is plugged in, the app
 * is on top, and the scan reports 98100 Classic and 101700 Rock. open stores the frequency the
 * screen should start on before building the activity, and powerOn then presses play. Every click
 * or touch is followed by host.run or host.advance, so services, background threads and delayed
 * steps finish before assertions. The tests read the dial, the stored last frequency, the play
 * button's content description, toasts, dialogs and the action bar's track info.
 */
package com.htc.fm.ap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.htc.fm.Host;
import com.htc.fm.R;
import com.htc.fm.ap.widget.FreqRollBarBase;
import com.htc.fm.storage.database.PresetController;
import com.htc.fm.storage.prefs.LastFreqStore;
import com.htc.fm.storage.prefs.SpeakerStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FMRadioMainTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Host host;
    private FMRadioMain main;

    @Before
    public void setUp() {
        // currentFreq is static, so it is reset to keep an earlier test's value out of this one.
        FMRadioMain.currentFreq = -1;
        Host.stations("98100:-60:Classic,101700:-75:Rock");
        host = new Host().headset(true).foreground(true);
    }

    private void open(int storedFreq) {
        // The frequency must be stored before the activity is built, so that the activity opens on
        // it.
        new LastFreqStore(app).setFreq(storedFreq);
        main = Robolectric.buildActivity(FMRadioMain.class).setup().get();
        host.run();
    }

    private void powerOn(int storedFreq) {
        open(storedFreq);
        click(R.id.play_pause_button);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        host.run();
    }

    private int dial() {
        return ((FreqRollBarBase) main.findViewById(R.id.freqRollBar)).getFreq();
    }

    private CharSequence power() {
        return main.findViewById(R.id.play_pause_button).getContentDescription();
    }

    private void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. y stays fixed at 1, and only x varies between
        // calls.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 1, 0));
    }

    @Test
    public void opensShowingStoredFrequencyAndPowerState() {
        open(101700);

        assertEquals(101700, dial());
        // Play is the description while the radio is off.
        assertEquals("Play", power());
    }

    @Test
    public void powerOnAndOff() {
        powerOn(98100);
        assertEquals("Stop", power());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The frequency text shows Classic, the name the scan reports for 98100.
        assertEquals("Classic", ((TextView) main.findViewById(R.id.text_freq)).getText().toString());

        click(R.id.play_pause_button);
        assertEquals("Play", power());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void powerOnIsRefusedWithoutHeadsetOrInAirplaneMode() {
        host.headset(false);
        open(98100);
        // Without a headset, pressing play only shows a toast.
        click(R.id.play_pause_button);
        assertEquals(app.getString(R.string.fm_dialog_no_headset_msg), ShadowToast.getTextOfLatestToast());

        host.headset(true).airplane(true);
        click(R.id.play_pause_button);
        // In airplane mode a dialog appears instead, and the radio stays off.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Play", power());
    }

    @Test
    public void stepsByTapAndWrapsAtTheBandEdges() {
        powerOn(108000);

        click(R.id.btn_next);
        // Next from the top of the band, 108000, wraps to 87500, and back wraps to 108000 again.
        // Each step is also stored.
        assertEquals(87500, dial());
        assertEquals(87500, new LastFreqStore(app).getFreq());

        click(R.id.btn_back);
        assertEquals(108000, dial());
        assertEquals(108000, new LastFreqStore(app).getFreq());
    }

    @Test
    public void holdingStepsUntilReleaseThenTunes() {
        powerOn(98000);
        View next = main.findViewById(R.id.btn_next);

        touch(next, MotionEvent.ACTION_DOWN, 1);
        // The button is held for 1000 ms of main-looper time, and the release comes afterwards.
        host.advance(1000);
        touch(next, MotionEvent.ACTION_UP, 1);
        host.run();

        // The dial ends above 98100, and the stored frequency matches wherever it stopped.
        assertTrue(dial() > 98100);
        assertEquals(dial(), new LastFreqStore(app).getFreq());
    }

    @Test
    public void draggingTheSeekBarTunes() {
        powerOn(87500);
        View seekBar = main.findViewById(R.id.seekbar);

        touch(seekBar, MotionEvent.ACTION_DOWN, 3);
        // In this layout, dragging from x 3 to x 159 lands on 98100, which the scan names Classic.
        touch(seekBar, MotionEvent.ACTION_MOVE, 159);
        touch(seekBar, MotionEvent.ACTION_UP, 159);
        host.run();

        assertEquals(98100, dial());
        assertEquals(98100, new LastFreqStore(app).getFreq());
        assertEquals("Classic", ((TextView) main.findViewById(R.id.text_freq)).getText().toString());
    }

    @Test
    public void previousAndNextStepThroughStoredStations() {
        powerOn(98100);
        click(R.id.seekNext);
        // With no stored presets, seeking next only shows a toast.
        assertEquals(app.getString(R.string.fm_no_local_or_favorite_stations_available), ShadowToast.getTextOfLatestToast());

        PresetController.insertPreset(app, 98100, null, false, true);
        PresetController.insertPreset(app, 101700, null, false, true);
        click(R.id.seekNext);
        // The seek completes only after main-looper time passes, so 1000 ms pass before the dial
        // is read.
        host.advance(1000);
        assertEquals(101700, dial());
        assertEquals(101700, new LastFreqStore(app).getFreq());
        // The track info shows rank over count among the stored stations: 101700 is the second of
        // two.
        assertEquals("2/2", trackInfo());

        click(R.id.seekBack);
        host.advance(1000);
        assertEquals(98100, dial());
    }

    @Test
    public void speakerToggles() {
        powerOn(98100);

        click(R.id.speaker_button);

        assertEquals(app.getString(R.string.fm_speaker_on), ShadowToast.getTextOfLatestToast());
        assertTrue(new SpeakerStore(app).isSpeaker());
    }

    @Test
    public void favoriteTogglesTheCurrentFrequency() {
        powerOn(98100);
        CompoundButton favorite = main.findViewById(R.id.favorite_button);

        click(R.id.favorite_button);
        assertTrue(favorite.isChecked());
        // Favoriting 98100 creates a favorite preset for it.
        assertTrue(PresetController.getPreset(app, 98100).isFavorite());

        click(R.id.favorite_button);
        assertFalse(favorite.isChecked());
        // Unfavoriting removes that preset entirely.
        assertNull(PresetController.getPreset(app, 98100));
    }

    @Test
    public void opensTheStationListAndScansWhenNoStationsAreStored() {
        powerOn(98100);
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertEquals(FMRadioChannelList.class.getName(), scan.getComponent().getClassName());
        // With nothing stored, powering on opens the station list and asks it to scan.
        assertTrue(scan.getBooleanExtra("fm_auto_scan", false));

        main.getActionBar().getCustomView().performClick();
        // Tapping the action bar opens the list again without a scan. The default of true makes a
        // missing extra fail the check.
        assertFalse(shadowOf(app).getNextStartedActivity().getBooleanExtra("fm_auto_scan", true));
    }

    @Test
    public void showsSignalAndTrackInfo() throws Exception {
        PresetController.insertPreset(app, 98100, "Jazz", false, true);
        powerOn(98100);

        assertEquals("1/1", trackInfo());
        assertEquals("Jazz", ((TextView) main.findViewById(R.id.text_freq)).getText().toString());
        View bars = ((ViewGroup) main.findViewById(R.id.signalbar)).getChildAt(0);
        // The signal bar's level is a private field, so it is read by reflection.
        java.lang.reflect.Field level = bars.getClass().getDeclaredField("level");
        level.setAccessible(true);
        // An rssi of -60 gives (-60 + 110) / 7 = 50 / 7 = 7 in integer division.
        assertEquals((-60 + 110) / 7, level.getInt(bars));
    }

    private String trackInfo() {
        // The action bar's custom view holds a group whose second child is the track info text.
        ViewGroup title = (ViewGroup) ((ViewGroup) main.getActionBar().getCustomView()).getChildAt(0);
        return ((TextView) title.getChildAt(1)).getText().toString();
    }
}
