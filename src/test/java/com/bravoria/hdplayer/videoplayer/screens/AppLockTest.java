/*
 * Follows the app lock across its screens. LockSettings stores a four digit PIN, MainActivity then
 * starts LockScreenActivity with Type Unlock, and the lock screen accepts only the stored PIN. The
 * lock state lives in AppController between activities, so settings must be saved before
 * lockScreen is called. Turning the lock off again lets MainActivity start without opening the
 * lock screen.
 */
package com.bravoria.hdplayer.videoplayer.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bravoria.hdplayer.videoplayer.AppController;
import com.bravoria.hdplayer.videoplayer.LockView.LockScreenActivity;
import com.bravoria.hdplayer.videoplayer.LockView.LockSettings;
import com.bravoria.hdplayer.videoplayer.MainActivity;
import com.bravoria.hdplayer.videoplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    /**
     * Both screens use the same lock_pin field, so one helper serves the settings screen and the
     * lock screen.
     */
    private static void enter(Activity screen, String pin, int button) {
        ((EditText) screen.findViewById(R.id.lock_pin)).setText(pin);
        screen.findViewById(button).performClick();
    }

    /** Opens MainActivity and follows it to the lock screen it starts. */
    private static LockScreenActivity lockScreen() throws Exception {
        Screens.videos();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity does not show the lock itself. It starts LockScreenActivity, which is then
        // built from that same intent.
        Intent lock = shadowOf(main).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("Unlock", lock.getStringExtra("Type"));
        return Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
    }

    @Test
    public void aPinSetInLockSettingsGuardsTheApp() throws Exception {
        LockSettings settings = Robolectric.buildActivity(LockSettings.class).setup().get();
        settings.findViewById(R.id.lock_enable).performClick();
        enter(settings, "12a4", R.id.lock_save);
        // 12a4 fails the four digit check: a toast is shown, the screen stays open and the lock is
        // still off.
        assertEquals("Enter a 4 digit PIN", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        assertFalse(AppController.isAppLockEnabled());
        enter(settings, "4321", R.id.lock_save);
        // A valid PIN is saved and the settings screen closes.
        assertTrue(settings.isFinishing());

        LockScreenActivity lock = lockScreen();
        enter(lock, "1234", R.id.lock_unlock);
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        enter(lock, "4321", R.id.lock_unlock);
        // Only the saved PIN, 4321, finishes the lock screen; 1234 leaves it open with a toast.
        assertTrue(lock.isFinishing());

        // back closes the app instead; the next start asks again
        lock = lockScreen();
        lock.onBackPressed();
        assertTrue(lock.isFinishing());
        // lockScreen asserts the lock intent itself, so calling it is enough to show that the next
        // start is locked again.
        lockScreen();

        // turned off again: the app starts unlocked
        settings = Robolectric.buildActivity(LockSettings.class).setup().get();
        CheckBox enable = settings.findViewById(R.id.lock_enable);
        // The checkbox shows the saved state. Unticking it and saving turns the lock off, so
        // MainActivity starts nothing.
        assertTrue(enable.isChecked());
        enable.performClick();
        settings.findViewById(R.id.lock_save).performClick();
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity());
    }
}
