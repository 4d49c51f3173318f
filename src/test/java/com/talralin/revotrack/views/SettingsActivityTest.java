/*
 * Exercises the settings hub and the general-settings screens. Each click is checked through next,
 * which reads the intent the application most recently recorded as started. The second test
 * changes toggles and the app password through SettingsManager, which holds the stored values. It
 * also uses save, which fills the three password fields, presses save and returns the text of the
 * resulting dialog.
 */
package com.talralin.revotrack.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talralin.revotrack.AppHost;
import com.talralin.revotrack.R;
import com.talralin.revotrack.manager.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static String next(Application app) {
        // Robolectric's getNextStartedActivity takes the intent off the queue, so each call
        // matches exactly one click.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensEachSettingsPageAndTheAccountOnlyWhenLoggedIn() {
        Application app = AppHost.start();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With no server login, the account row is hidden but still takes up its layout space.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.layout_account).getVisibility());
        settings.findViewById(R.id.layout_vehicle).performClick();
        assertEquals(VehicleListActivity.class.getName(), next(app));
        settings.findViewById(R.id.layout_server).performClick();
        assertEquals(ServerActivity.class.getName(), next(app));
        settings.findViewById(R.id.layout_general).performClick();
        assertEquals(SettingsGeneralActivity.class.getName(), next(app));

        SettingsManager.getInstance(app).setServerIsLoggedIn(true);
        // The screen is built again so that its setup reads the new logged-in flag; the first
        // instance would keep its earlier visibility.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_account).getVisibility());
        settings.findViewById(R.id.layout_account).performClick();
        assertEquals(AccountListActivity.class.getName(), next(app));
    }

    @Test
    public void switchesTheGeneralSettingsAndChangesTheAppPasswordByItsRules() {
        Application app = AppHost.start();
        SettingsManager settings = SettingsManager.getInstance(app);
        SettingsGeneralActivity general = Robolectric.buildActivity(SettingsGeneralActivity.class).setup().get();
        general.findViewById(R.id.settings_password_login).performClick();
        general.findViewById(R.id.settings_notification).performClick();
        // One click each turns both options on, so both start off.
        assertTrue(settings.getRequirePassword());
        assertTrue(settings.getNotificationBar());
        general.findViewById(R.id.settings_notification).performClick();
        assertFalse(settings.getNotificationBar());
        general.findViewById(R.id.changePassword).performClick();
        assertEquals(SettingsGeneralPasswordActivity.class.getName(), next(app));

        SettingsGeneralPasswordActivity change = Robolectric.buildActivity(SettingsGeneralPasswordActivity.class).setup().get();
        // Each rejected case shows its own message. The four rules are checked in this order:
        // empty field, wrong old password, a length other than 4, and a confirmation that does not
        // match.
        assertEquals("Please fill in all fields.", save(change, "", "1234", "1234"));
        assertEquals("The old password is incorrect.", save(change, "1111", "1234", "1234"));
        assertEquals("The new password must have 4 digits.", save(change, "0000", "123", "123"));
        assertEquals("The new passwords do not match.", save(change, "0000", "1234", "1235"));
        // None of the rejected attempts changed the stored password, which is still "0000".
        assertEquals("0000", settings.getPassword());
        // The message from the successful save is not checked; only the new stored value and the
        // return to the general screen are.
        save(change, "0000", "1234", "1234");
        assertEquals("1234", settings.getPassword());
        assertEquals(SettingsGeneralActivity.class.getName(), next(app));
    }

    private static String save(SettingsGeneralPasswordActivity change, String old, String password, String confirm) {
        ((EditText) change.findViewById(R.id.settings_old_password)).setText(old);
        ((EditText) change.findViewById(R.id.settings_new_password)).setText(password);
        ((EditText) change.findViewById(R.id.settings_new_password_confirm)).setText(confirm);
        change.findViewById(R.id.settings_save_button).performClick();
        // The message view is read before dismissing, so the text is taken from the dialog this
        // click produced.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        ShadowDialog.getLatestDialog().dismiss();
        return message.getText().toString();
    }
}
