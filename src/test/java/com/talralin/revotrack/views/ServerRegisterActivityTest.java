/*
 * Drives the server account screens end to end through Robolectric. setUp starts the app host and
 * then the test server. The single test registers an account and then requests a password reset,
 * reading each server answer from the latest dialog. dialogMessage and waitForDialog are also
 * imported by other view tests to wait for a server reply.
 */
package com.talralin.revotrack.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.talralin.revotrack.AppHost;
import com.talralin.revotrack.R;
import com.talralin.revotrack.ServerHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ServerRegisterActivityTest {

    @Before
    public void setUp() {
        AppHost.start();
        ServerHost.server();
    }

    /**
     * Returns null rather than throwing when no dialog has been shown yet or the dialog has no
     * standard message view, so callers can test it repeatedly.
     */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    static void waitForDialog(String message) {
        // The equality is called on the expected text, so a null from dialogMessage counts as "not
        // yet" instead of failing with an exception.
        ServerHost.waitFor(() -> message.equals(dialogMessage()));
    }

    @Test
    public void registersANewCustomerThenResetsItsPassword() {
        ServerRegisterActivity register = Robolectric.buildActivity(ServerRegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.serverUsernameText)).setText("Cara@Example.com");
        ((EditText) register.findViewById(R.id.serverPasswordText)).setText("secret3");
        ((EditText) register.findViewById(R.id.serverConfirmPasswordText)).setText("secret4");
        register.findViewById(R.id.serverConfirmButton).performClick();
        // Mismatched passwords are caught locally as a field error on the confirm box, before any
        // server reply dialog.
        assertNotNull(((EditText) register.findViewById(R.id.serverConfirmPasswordText)).getError());

        ((EditText) register.findViewById(R.id.serverConfirmPasswordText)).setText("secret3");
        register.findViewById(R.id.serverConfirmButton).performClick();
        waitForDialog("Registration successful. Please log in.");
        // Submitting the same username a second time must be refused by the server.
        register.findViewById(R.id.serverConfirmButton).performClick();
        waitForDialog("Failed. Please try again");

        ServerForgotPasswordActivity forgot = Robolectric.buildActivity(ServerForgotPasswordActivity.class).setup().get();
        ((EditText) forgot.findViewById(R.id.serverUsernameText)).setText("cara@example.com");
        forgot.findViewById(R.id.serverConfirmButton).performClick();
        waitForDialog("A new password was sent to cara@example.com");
        ((EditText) forgot.findViewById(R.id.serverUsernameText)).setText("nobody@example.com");
        forgot.findViewById(R.id.serverConfirmButton).performClick();
        waitForDialog("Failed. Please try again");
    }
}
