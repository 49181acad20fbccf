/*
 * Exercises the station list activity end to end, with a Host standing in for the system. setUp
 * fixes the scan results and seeds three presets, with 98100 as the last frequency: 98100 scanned
 * only, 101700 named Rock and both favorite and scanned, and 104000 favorite only. The local list
 * therefore shows 98100 and 101700, and the favorites list shows 101700 and 104000. Helpers open
 * the list, lay out its ListView so rows exist as views, and click rows, menu items and dialog
 * buttons. Each helper then calls host.run, so services and loopers finish before anything is
 * asserted.
 */
package com.htc.fm.ap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.fm.Host;
import com.htc.fm.R;
import com.htc.fm.storage.database.PresetController;
import com.htc.fm.storage.prefs.FavoriteStore;
import com.htc.fm.storage.prefs.LastFreqStore;
import com.htc.lib1.cc.widget.HtcListItem2LineText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FMRadioChannelListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Host host;
    private FMRadioChannelList list;

    @Before
    public void setUp() {
        // The pending frequency is static on FMRadioMain, so it is reset to keep one test's value
        // out of the next.
        FMRadioMain.setPendingFreq(-1);
        // Each station is kHz:rssi:name. The third station has no name.
        Host.stations("98100:-60:Classic,101700:-75:Rock,104000:-80");
        host = new Host().headset(true).foreground(true);
        new LastFreqStore(app).setFreq(98100);
        PresetController.insertPreset(app, 98100, null, false, true);
        PresetController.insertPreset(app, 101700, "Rock", true, true);
        PresetController.insertPreset(app, 104000, null, true, false);
    }

    private void open() {
        list = Robolectric.buildActivity(FMRadioChannelList.class, new Intent(app, FMRadioChannelList.class))
                .setup().get();
        host.run();
    }

    private void powerOn() {
        open();
        list.findViewById(R.id.mini_player_power_btn).performClick();
        host.run();
    }

    private void menu(int id) {
        shadowOf(list).clickMenuItem(id);
        host.run();
    }

    private int rows() {
        return list.listView.getAdapter().getCount();
    }

    private View row(int position) {
        // Measuring and laying out at a fixed 480x400 makes the ListView create its row views.
        // getChildAt counts from the first visible row, so the index equals the adapter position
        // only while the list is scrolled to the top.
        list.listView.measure(0, 0);
        list.listView.layout(0, 0, 480, 400);
        return list.listView.getChildAt(position);
    }

    private String rowText(int position) {
        // The row's channel widget holds the station's label in its first child.
        return ((TextView) ((HtcListItem2LineText) row(position).findViewById(R.id.channel)).getChildAt(0))
                .getText().toString();
    }

    private void tapRow(int position) {
        list.listView.performItemClick(row(position), position, 0);
        host.run();
    }

    private void longPress(int position, int action) {
        // The long-click listener is called directly. The actions it offers appear in the latest
        // dialog, whose list is tapped at the given index.
        list.listView.getOnItemLongClickListener().onItemLongClick(list.listView, row(position), position, 0);
        ListView actions = (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        actions.performItemClick(null, action, 0);
        host.run();
    }

    private void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        host.run();
    }

    @Test
    public void dropDownSwitchesBetweenLocalStationsAndFavorites() {
        open();
        // The local list holds the two scanned presets, 98100 and 101700.
        assertEquals(2, rows());

        list.dropdownTitle.performClick();
        // Item 1 of the drop-down selects favorites, which the stored favorite flag then records.
        list.dropdownList.performItemClick(1);
        host.run();

        assertEquals(2, rows());
        assertEquals("Rock", rowText(0));
        // 104000 has no name, so its row shows the frequency in MHz.
        assertEquals("104.0", rowText(1));
        assertTrue(new FavoriteStore(app).isFavorite());
        // The favorites list offers delete but not refresh.
        assertTrue(shadowOf(list).getOptionsMenu().findItem(R.id.OPTION_DELETE).isVisible());
        assertFalse(shadowOf(list).getOptionsMenu().findItem(R.id.OPTION_REFRESH).isVisible());
    }

    @Test
    public void playsAStationWhenTheRadioIsOn() {
        powerOn();

        // Row 1 of the local list is 101700.
        tapRow(1);

        assertTrue(list.isFinishing());
        // The chosen frequency is left pending for FMRadioMain and stored as the last frequency,
        // and the list finishes.
        assertEquals(101700, FMRadioMain.getPendingFreq());
        assertEquals(101700, new LastFreqStore(app).getFreq());
    }

    @Test
    public void playsAStationWhenTheRadioIsOff() {
        open();

        tapRow(1);

        // Tapping a station while the radio is off also powers it on.
        assertTrue(list.isPowerOn);
        assertTrue(list.isFinishing());
        assertEquals(101700, new LastFreqStore(app).getFreq());
        // The RDS text matches Rock, the name that both the scan and the preset give 101700.
        assertEquals("Rock", list.fmStateReceiver.getRdsText());
    }

    @Test
    public void theHeartTogglesAFavorite() {
        open();

        // Row 0 is 98100, which is stored as scanned but not favorite.
        row(0).findViewById(R.id.favorite_button).performClick();
        host.run();

        assertTrue(PresetController.getPreset(app, 98100).isFavorite());
    }

    @Test
    public void longPressRenamesOrDeletes() {
        open();
        // Action 0 renames the pressed preset and action 1 deletes it.
        longPress(0, 0);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.input_channel_name)).setText("Jazz");
        press(rename, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Jazz", PresetController.getPreset(app, 98100).getName());
        assertEquals("Jazz", rowText(0));

        longPress(0, 1);
        // The deletion is checked only after 100 ms have passed on the main looper's clock.
        host.advance(100);
        assertNull(PresetController.getPreset(app, 98100));
    }

    @Test
    public void refreshScansAndCanBeCancelled() {
        // With 98100 gone and an empty scan, the first refresh finds nothing and only shows a
        // toast.
        PresetController.deletePreset(app, 98100);
        Host.stations("");
        powerOn();
        menu(R.id.OPTION_REFRESH);
        assertEquals(app.getString(R.string.fm_dialog_no_station_msg), ShadowToast.getTextOfLatestToast());

        Host.stations("98100:-60:Classic,101700:-75:Rock,104000:-80");
        menu(R.id.OPTION_REFRESH);
        // A scan that finds stations closes its dialog and lists all three.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, rows());

        // There is no host.run here, so the scan dialog is still showing when its negative button
        // cancels the scan.
        shadowOf(list).clickMenuItem(R.id.OPTION_REFRESH);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, PresetController.getCounts(app)[1]);
    }

    @Test
    public void renameModeOpensTheRenameDialogOnATap() {
        new FavoriteStore(app).setFavorite(true);
        open();

        // In rename mode a tap opens the rename dialog instead of playing. Row 1 of favorites is
        // 104000.
        menu(R.id.OPTION_RENAME);
        tapRow(1);

        Dialog rename = ShadowDialog.getLatestDialog();
        assertTrue(rename.isShowing());
        ((EditText) rename.findViewById(R.id.input_channel_name)).setText("Talk");
        press(rename, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Talk", PresetController.getPreset(app, 104000).getName());
    }

    @Test
    public void deleteModeSelectsAndDeletesFavorites() {
        new FavoriteStore(app).setFavorite(true);
        open();
        TextView delete = list.findViewById(R.id.cmd_presets_delete);

        menu(R.id.OPTION_DELETE);
        menu(R.id.OPTION_SELECT_ALL);
        // The delete command's label counts the selected rows, and it is disabled when none are
        // selected.
        assertEquals("Delete (2)", delete.getText().toString());
        menu(R.id.OPTION_DESELECT_ALL);
        assertFalse(delete.isEnabled());
        // Row 1 of favorites is 104000, so it is now the only selected row.
        tapRow(1);
        assertEquals("Delete (1)", delete.getText().toString());

        delete.performClick();
        host.advance(100);

        // The preset still exists but is no longer favorite. The list leaves delete mode with one
        // favorite row.
        assertFalse(PresetController.getPreset(app, 104000).isFavorite());
        assertEquals(1, rows());
        assertEquals(1, list.listType);
    }

    @Test
    public void backLeavesModesThenTheTask() {
        new FavoriteStore(app).setFavorite(true);
        open();
        menu(R.id.OPTION_DELETE);

        // The first back press only leaves delete mode, and the second finishes the activity.
        list.onBackPressed();
        assertEquals(1, list.listType);
        assertFalse(list.isFinishing());

        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    @Test
    public void playerItemReturnsToThePlayer() {
        open();
        menu(R.id.OPTION_PLAYER);
        assertTrue(list.isFinishing());
    }

    @Test
    public void miniPlayerPowersTheRadioAndReturnsToTheTuner() {
        powerOn();
        assertTrue(list.isPowerOn);
        // The power button's content description reads Stop while the radio is on.
        assertEquals("Stop", list.miniPlayerPowerButton.getContentDescription());

        list.miniPlayerPowerButton.performClick();
        host.run();
        assertFalse(list.isPowerOn);

        // The thumbnail returns to the tuner by finishing the list.
        list.findViewById(R.id.mini_player_thumb).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void statusBarTapScrollsToTheTop() {
        // Adds 18 scanned presets, from 88000 to 96500 in 500 kHz steps. With 98100 and 101700 the
        // local list then has 20 rows, enough that selecting row 15 scrolls it.
        for (int freq = 88000; freq < 97000; freq += 500) {
            PresetController.insertPreset(app, freq, null, false, true);
        }
        open();
        list.listView.setSelection(15);
        // Lays the list out so the selection takes effect before the first visible position is
        // read.
        row(0);
        assertTrue(list.listView.getFirstVisiblePosition() > 0);

        // The status-bar tap arrives as a broadcast that the activity listens for.
        app.sendBroadcast(new Intent("com.htc.intent.action.STATUS_BAR_TAP_EVENT"));
        host.run();

        assertEquals(0, list.listView.getFirstVisiblePosition());
    }
}
