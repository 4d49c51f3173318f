/*
 * Logs into the in-process server, registers two vehicles there, opens the account list and checks
 * the per-vehicle quantity controls and the subtotal. The list is filled from the server's answer
 * on other threads, so the test waits on the adapter count before reading anything.
 */
package com.talralin.revotrack.views;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talralin.revotrack.AppHost;
import com.talralin.revotrack.R;
import com.talralin.revotrack.ServerHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountListActivityTest {

    @Test
    public void listsTheServerVehiclesWithTheirQuantitiesAndSubtotal() throws Exception {
        Application app = AppHost.start();
        // Starts the server first, so the API address setting points at it before the app makes
        // any call.
        ServerHost.server();
        ServerHost.login(app, "eve@example.com", "secret6");
        ServerHost.addServerVehicle(app, "V201", "GH111");
        ServerHost.addServerVehicle(app, "V202", "GH222");

        AccountListActivity activity = Robolectric.buildActivity(AccountListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.checkout_list);
        TextView subTotal = activity.findViewById(R.id.sub_total);
        // Worked subtotal: two vehicles at quantity 1 give USD60, so each unit counts 30.
        ServerHost.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Subtotal: USD60.0 ", subTotal.getText().toString());
        // Gives the list time to lay out, so its rows exist as children before they are clicked.
        AppHost.idle(100);

        list.getChildAt(0).findViewById(R.id.up).performClick();
        assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.quantity)).getText().toString());
        // Quantity 2 on the first row adds one more unit: 60 + 30 = 90.
        assertEquals("Subtotal: USD90.0 ", subTotal.getText().toString());
        list.getChildAt(0).findViewById(R.id.down).performClick();
        // Two presses from 2 leave 1, so the quantity stops at 1 instead of reaching 0.
        list.getChildAt(0).findViewById(R.id.down).performClick();
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.quantity)).getText().toString());
        assertEquals("Subtotal: USD60.0 ", subTotal.getText().toString());

        list.getChildAt(1).findViewById(R.id.remove_from_cart).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        // Removing the second vehicle drops it from the list and takes its 30 off the subtotal.
        assertEquals("Subtotal: USD30.0 ", subTotal.getText().toString());
    }
}
