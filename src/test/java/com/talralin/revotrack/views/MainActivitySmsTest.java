/*
 * Checks that, with no server login, remote and listed commands from MainActivity go out as SMS to
 * the vehicle's SIM number. AppHost.lastSms() gives the last message as number, colon and text.
 * Each text starts with the SIM password 1234 given to addVehicle, and a command that needs a
 * value first asks for it in a dialog.
 */
package com.talralin.revotrack.views;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.talralin.revotrack.AppHost;
import com.talralin.revotrack.R;
import com.talralin.revotrack.views.customView.CommandListDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivitySmsTest {

    @Test
    public void sendsCommandsBySmsWithoutLinkOrLoginAndAsksBeforeSettings() {
        AppHost.start();
        String id = AppHost.addVehicle("Car", "AB123", "+15550100", "1234");
        MainActivity activity = AppHost.startMain();
        AppHost.pick(activity, "Car", id);
        View remote = AppHost.pages(activity).getRemoteFragment().getView();

        remote.findViewById(R.id.lockButton).performClick();
        assertEquals("+15550100: 1234 LOCK", AppHost.lastSms());
        remote.findViewById(R.id.unlockButton).performClick();
        assertEquals("+15550100: 1234 UNLOCK", AppHost.lastSms());

        remote.findViewById(R.id.commandButton).performClick();
        AppHost.idle(100);
        RecyclerView commands = ((CommandListDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("command_list_fragment")).getView().findViewById(R.id.section_list);
        MainActivityServerTest.clickCommand(commands, "LOCATION NOW");
        // LOCATION NOW sends the password alone, with no command word after it.
        assertEquals("+15550100: 1234", AppHost.lastSms());

        remote.findViewById(R.id.commandButton).performClick();
        AppHost.idle(100);
        // After the button reopens the list, the dialog is found by its tag again so that the
        // RecyclerView of the dialog now showing is used.
        commands = ((CommandListDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("command_list_fragment")).getView().findViewById(R.id.section_list);
        MainActivityServerTest.clickCommand(commands, "SET SPEED LIMIT");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // findEdit searches the whole dialog window for its input field, and the 80 typed there
        // ends up as the value after "SPEED LIMIT=".
        findEdit(ask.getWindow().getDecorView()).setText("80");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(0);
        assertEquals("+15550100: 1234 SPEED LIMIT=80", AppHost.lastSms());
    }

    /**
     * Searches depth-first and returns the first EditText met in child order, or null when the
     * tree holds none, in which case the caller fails with a NullPointerException.
     */
    static EditText findEdit(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
