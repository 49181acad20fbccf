/*
 * Checks two UIService broadcast receivers through real broadcasts. Media button key events step
 * between the stored presets and toggle power. Boot completion clears the stored power flag. Each
 * test builds its own Host, and the key helper advances it 600 ms after every broadcast so the
 * service can act before the asserts.
 */
package com.htc.fm.uiservice.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.htc.fm.Host;
import com.htc.fm.storage.database.PresetController;
import com.htc.fm.storage.prefs.LastFreqStore;
import com.htc.fm.storage.prefs.PowerStore;
import com.htc.fm.uiservice.UIService;
import com.htc.fm.uiutil.UiServiceSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void key(Host host, int action, int code) {
        // The KeyEvent travels as EXTRA_KEY_EVENT inside an ACTION_MEDIA_BUTTON broadcast, the
        // form media button presses arrive in.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
        host.advance(600);
    }

    @Test
    public void mediaButtonsStepAndTogglePower() {
        Host.stations("98100:-60:Classic,101700:-75:Rock");
        Host host = new Host().headset(true);
        new LastFreqStore(app).setFreq(98100);
        // Both on-air stations are stored as presets, forming the list that the next and previous
        // keys step through.
        PresetController.insertPreset(app, 98100, null, false, true);
        PresetController.insertPreset(app, 101700, null, false, true);
        new UiServiceSender(app, UIService.class).sendCommand(-1, 1);
        host.advance(600);
        assertTrue(new PowerStore(app).isPowerOn());

        // NEXT acts on key down, moving from 98100 to 101700 before its key up is sent.
        key(host, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(101700, new LastFreqStore(app).getFreq());
        key(host, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);
        // PREVIOUS on key down steps back from 101700 to 98100.
        key(host, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(98100, new LastFreqStore(app).getFreq());

        // Only a key up is sent for PLAY_PAUSE, and it alone must turn the stored power off.
        key(host, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(new PowerStore(app).isPowerOn());
    }

    @Test
    public void bootCompletedStoresPowerOff() {
        // Power is stored as on first, so a false value afterwards shows the boot broadcast
        // cleared it.
        new PowerStore(app).setPower(true);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        new Host().run();

        assertFalse(new PowerStore(app).isPowerOn());
    }
}
