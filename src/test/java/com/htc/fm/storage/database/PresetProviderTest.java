/*
 * Tests the preset content provider through the resolver and the PresetController helpers. setUp
 * stores three presets whose flags cover every case: 87500 Early scanned only, 90100 unnamed
 * favorite and scanned, and 101100 Late favorite only. Query paths under the base URI filter by
 * name, favorite flag or scan flag. ids reads the _id column of the result, which holds the
 * frequency in kHz.
 */
package com.htc.fm.storage.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PresetProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Before
    public void setUp() {
        PresetController.insertPreset(context, 87500, "Early", false, true);
        PresetController.insertPreset(context, 90100, null, true, true);
        PresetController.insertPreset(context, 101100, "Late", true, false);
    }

    private int[] ids(String path) {
        // Rows are read in the order the provider returns them, and the assertions expect
        // ascending frequency.
        Cursor cursor = resolver.query(Uri.withAppendedPath(DatabaseUris.baseUri, path), null, null, null, null);
        int[] ids = new int[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            ids[i] = cursor.getInt(cursor.getColumnIndex("_id"));
        }
        cursor.close();
        return ids;
    }

    @Test
    public void readsAndWritesPresetsById() {
        assertEquals(3, ids("presets").length);
        assertEquals("Late", PresetController.getPreset(context, 101100).getName());

        ContentValues name = new ContentValues();
        name.put("name", "Jazz");
        // An update by id with a where clause changes the row only if the row also matches. 90100
        // is favorite, so one row changes.
        assertEquals(1, resolver.update(Uri.withAppendedPath(DatabaseUris.presetsUri, "90100"), name, "favorite = ?",
                new String[] {"1"}));
        assertArrayEquals(new int[] {90100}, ids("name/Jazz"));

        // 87500 is not favorite, so this delete matches nothing and returns 0.
        assertEquals(0, resolver.delete(Uri.withAppendedPath(DatabaseUris.presetsUri, "87500"), "favorite = ?",
                new String[] {"1"}));
        PresetController.deletePreset(context, 87500);
        assertNull(PresetController.getPreset(context, 87500));
    }

    @Test
    public void listsFavoritesScannedAndCounts() {
        assertArrayEquals(new int[] {90100, 101100}, ids("favorite/1"));
        assertArrayEquals(new int[] {87500, 90100}, ids("scan/1"));
        assertArrayEquals(new int[] {3, 2, 2}, PresetController.getCounts(context));
    }

    @Test
    public void positionsAreRanksAmongTheFlaggedPresets() {
        // Positions are rank and count among the flagged presets. 101100 is second of two
        // favorites, 87500 is first of two scanned, and 101100 is not scanned, so it has no
        // position there.
        assertArrayEquals(new int[] {2, 2}, PresetController.getPosition(context, 101100, true));
        assertArrayEquals(new int[] {1, 2}, PresetController.getPosition(context, 87500, false));
        assertNull(PresetController.getPosition(context, 101100, false));
    }

    @Test
    public void previousAndNextWrapRoundTheFlaggedPresets() {
        // The last flag picks next over previous. Both directions wrap round the two favorites,
        // 90100 and 101100.
        assertEquals(90100, PresetController.getPreviousOrNextPosition(context, 101100, true, false));
        assertEquals(101100, PresetController.getPreviousOrNextPosition(context, 90100, true, false));
        assertEquals(101100, PresetController.getPreviousOrNextPosition(context, 90100, true, true));
        assertEquals(90100, PresetController.getPreviousOrNextPosition(context, 101100, true, true));
        assertEquals(90100, PresetController.getPreviousOrNextPosition(context, 87500, false, true));

        resolver.delete(DatabaseUris.presetsUri, null, null);
        // With no presets at all, the result is -1.
        assertEquals(-1, PresetController.getPreviousOrNextPosition(context, 90100, true, true));
    }

    @Test
    public void aDuplicateInsertIsRefusedAndSaveUpdatesInstead() {
        try {
            // A second insert at an existing frequency throws and leaves the stored favorite flag
            // unchanged.
            PresetController.insertPreset(context, 90100, "Again", false, false);
            fail();
        } catch (SQLException expected) {
            assertTrue(PresetController.getPreset(context, 90100).isFavorite());
        }

        // Null flags leave the stored flags as they are, so only the name changes.
        PresetController.saveOrUpdatePreset(context, 90100, "Again", null, null);
        assertEquals("Again", PresetController.getPreset(context, 90100).getName());
        assertTrue(PresetController.getPreset(context, 90100).isFavorite());
    }
}
