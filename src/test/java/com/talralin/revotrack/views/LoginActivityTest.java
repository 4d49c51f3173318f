/*
 * Turns PIN protection on, opens the main screen and follows it to the PIN screen. The keypad is
 * then driven through a correction, a wrong PIN, and the right PIN, which opens the main screen
 * and marks the user authenticated. The end checks that pressing back keeps that flag only when
 * the screen is not the task's root.
 */
package com.talralin.revotrack.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import com.talralin.revotrack.AppHost;
import com.talralin.revotrack.R;
import com.talralin.revotrack.manager.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Clicks keypad buttons by digit. ids[d] is the button for digit d, so each value must be 0 to
     * 9.
     */
    private static void enter(LoginActivity login, int... digits) {
        int[] ids = {R.id.pin_code_button_0, R.id.pin_code_button_1, R.id.pin_code_button_2, R.id.pin_code_button_3,
                R.id.pin_code_button_4, R.id.pin_code_button_5, R.id.pin_code_button_6, R.id.pin_code_button_7,
                R.id.pin_code_button_8, R.id.pin_code_button_9};
        for (int digit : digits) login.findViewById(ids[digit]).performClick();
    }

    /**
     * Returns the drawable resource the view currently shows, so the indicator's state can be
     * compared by id.
     */
    private static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void asksForThePinAndOpensTheMainScreenOnlyWithTheRightOne() {
        Application app = AppHost.start();
        SettingsManager settings = SettingsManager.getInstance(app);
        settings.setRequirePassword(true);
        settings.setPassword("2468");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a password required, the main screen starts the PIN screen at once; that intent is
        // reused to launch it.
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ImageView indication = login.findViewById(R.id.pin_code_indication);
        enter(login, 2, 4);
        // Clear removes only the last digit: two were entered and one is left, so the indicator
        // shows one.
        login.findViewById(R.id.pin_code_button_clear).performClick();
        assertEquals(R.drawable.passcode_enter_1, image(indication));
        // With the 2 still entered, these make 2469, a four-digit entry that does not match 2468.
        enter(login, 4, 6, 9);
        // The wrong-PIN image appears only after a delay. After a further 1200 ms the entry resets
        // to zero digits.
        AppHost.idle(400);
        assertEquals(R.drawable.passcode_enter_wrong, image(indication));
        AppHost.idle(1200);
        assertEquals(R.drawable.passcode_enter_0, image(indication));

        // The fourth digit of the right PIN triggers the check at once, with no confirm button.
        enter(login, 2, 4, 6, 8);
        Intent toMain = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(settings.getUserAuthenticated());

        // Back from a protected screen to another keeps the PIN; back on the task's root leaves the app.
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        // This screen is not the root, so back moves to another protected screen and the PIN stays
        // accepted.
        shadowOf(screen.get()).setIsTaskRoot(false);
        screen.get().onBackPressed();
        // Pause and stop run the screen's leave path before the flag is read.
        screen.pause().stop();
        assertTrue(settings.getUserAuthenticated());
        screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        // A freshly built screen is its task's root by default, so back leaves the app and the PIN
        // must be entered again.
        screen.get().onBackPressed();
        screen.pause().stop();
        assertFalse(settings.getUserAuthenticated());
    }
}
