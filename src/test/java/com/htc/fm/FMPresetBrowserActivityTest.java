/*
 * Drives FMPresetBrowserActivity against a real media provider. setUp stores two presets, Jazz at
 * 98100 with RDS text and News at 101100 without, then opens the browser with fm_freq 104000 and
 * Jazz's row id. Tests tap list rows and play through the editor the browser starts. They then
 * check both the list and the stored rows, calling host.run() after each step before asserting.
 */
package com.htc.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FMPresetBrowserActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Uri presets = MediaStore.Audio.Media.getContentUri("internal");
    private final Host host = new Host();
    private ActivityController<FMPresetBrowserActivity> controller;
    private FMPresetBrowserActivity browser;
    /**
     * Row id of the Jazz preset, the value the browser is expected to hand back.
     */
    private long jazz;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        jazz = preset(98100, "Jazz", "JAZZ FM");
        preset(101100, "News", "");
        controller = Robolectric.buildActivity(FMPresetBrowserActivity.class,
                new Intent(app, FMPresetBrowserActivity.class).putExtra("fm_mode", 0).putExtra("fm_freq", 104000)
                        .putExtra("fm_rowid", (int) jazz))
                .setup();
        browser = controller.get();
        host.run();
    }

    private long preset(int freq, String title, String rds) {
        ContentValues values = new ContentValues();
        // _data is the FM prefix plus the frequency, and _size also holds the frequency so that
        // stored() can sort by it.
        values.put(MediaStore.Audio.Media.DATA, FMUtils.mDataPrefix + freq);
        values.put(MediaStore.Audio.Media.MIME_TYPE, FMUtils.FM_MIME_TYPE);
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.COMPOSER, rds);
        values.put(MediaStore.Audio.Media.SIZE, freq);
        return Long.parseLong(app.getContentResolver().insert(presets, values).getLastPathSegment());
    }

    /** The titles of the stored presets, by frequency. */
    private String stored() {
        StringBuilder out = new StringBuilder();
        Cursor cursor = app.getContentResolver().query(presets, null, null, null, "_size");
        while (cursor.moveToNext()) {
            // The expected strings show the frequency that remains after the first eight
            // characters of _data. An empty composer prints nothing after the slash, as in
            // 101100=News/.
            out.append(cursor.getString(cursor.getColumnIndex("_data")).substring(8)).append('=')
                    .append(cursor.getString(cursor.getColumnIndex("title"))).append('/')
                    .append(cursor.getString(cursor.getColumnIndex("composer"))).append(' ');
        }
        cursor.close();
        return out.toString().trim();
    }

    private View row(int position) {
        ListView list = browser.getListView();
        // Builds a fresh view from the adapter with no view to reuse, so rows can be checked
        // without laying out the ListView.
        return list.getAdapter().getView(position, null, list);
    }

    private void tap(int position) {
        // The item id passed is the same as the position.
        browser.getListView().performItemClick(row(position), position, position);
        host.run();
    }

    /** Plays the editor that the browser opened: types the name and saves, or cancels. */
    private void edit(String name) {
        // Reads the intent the browser last started for a result, so the browser must have opened
        // the editor first.
        Intent editor = shadowOf(browser).getNextStartedActivityForResult().intent;
        FMPresetEditActivity edit = Robolectric.buildActivity(FMPresetEditActivity.class, editor).setup().get();
        ((EditText) edit.findViewById(R.id.preset_name)).setText(name);
        edit.findViewById(R.id.preset_save).performClick();
        // Delivers the editor's result code and intent back to the browser, as if the editor had
        // finished.
        shadowOf(browser).receiveResult(editor, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        host.run();
    }

    @Test
    public void listsThePresetsAfterTheAddRow() {
        // Three rows: the add row at position 0, then the two presets in frequency order.
        assertEquals(3, browser.getListView().getAdapter().getCount());
        assertEquals(app.getString(R.string.fm_new_preset),
                ((TextView) row(0).findViewById(R.id.freq_title)).getText().toString());
        assertEquals("98.1", ((TextView) row(1).findViewById(R.id.freq)).getText().toString());
        assertEquals("Jazz", ((TextView) row(1).findViewById(R.id.title)).getText().toString());
        assertEquals("News", ((TextView) row(2).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void tappingAPresetReturnsItsRowId() {
        tap(1);

        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertEquals(jazz, shadowOf(browser).getResultIntent().getIntExtra("fm_rowid", -1));
    }

    @Test
    public void aRecreatedBrowserAnswersForItself() {
        // recreate() returns a new instance, and the result is read from that one.
        browser = controller.recreate().get();
        host.run();
        tap(1);

        assertEquals(jazz, shadowOf(browser).getResultIntent().getIntExtra("fm_rowid", -1));
    }

    @Test
    public void theAddRowOpensTheEditorAndSavingAddsThePreset() {
        tap(0);
        edit("Rock");

        // The new preset takes the launch intent's fm_freq, 104000, and an empty composer.
        assertEquals("98100=Jazz/JAZZ FM 101100=News/ 104000=Rock/", stored());
        assertEquals(4, browser.getListView().getAdapter().getCount());

        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back returns the saved preset's id. Jazz comes first, News is jazz + 1 and the new
        // preset is jazz + 2, in insertion order.
        assertEquals(jazz + 2, shadowOf(browser).getResultIntent().getIntExtra("fm_rowid", -1));
    }

    @Test
    public void renameChangesTheNameAndKeepsTheRds() {
        shadowOf(browser).clickMenuItem(FMPresetBrowserActivity.MODE_RENAME);
        host.run();
        // In rename mode position 0 is the first preset, Jazz, not the add row, and the rename
        // keeps its RDS text JAZZ FM.
        tap(0);
        edit("Smooth");

        assertEquals("98100=Smooth/JAZZ FM 101100=News/", stored());
    }

    @Test
    public void multiDeleteRemovesTheSelectedPresets() {
        shadowOf(browser).clickMenuItem(FMPresetBrowserActivity.MODE_DELETE);
        host.run();
        // In delete mode position 1 is News, so only Jazz remains after saving.
        tap(1);

        browser.findViewById(R.id.save).performClick();
        host.run();

        assertEquals("98100=Jazz/JAZZ FM", stored());
        assertEquals(2, browser.getListView().getAdapter().getCount());
    }
}
