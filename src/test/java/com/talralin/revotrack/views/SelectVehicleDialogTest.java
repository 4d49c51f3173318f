/*
 * Exercises SelectVehicleDialog, opened from the remote page's picker button. The list shows the
 * stored vehicles, then a None row and an add row. A pick updates the button, the saved last
 * selection and the status page, and the add row starts VehicleAddUpdateActivity. The second test
 * checks that the saved pick follows the vehicle itself when a vehicle earlier in the list is
 * deleted.
 */
package com.talralin.revotrack.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.talralin.revotrack.AppHost;
import com.talralin.revotrack.R;
import com.talralin.revotrack.data.StatusEvent;
import com.talralin.revotrack.manager.SettingsManager;
import com.talralin.revotrack.views.customView.SelectVehicleDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SelectVehicleDialogTest {

    /**
     * Clicks the picker button and idles so the dialog fragment is attached. It then finds the
     * dialog by the tag "fragment_edit_name" and returns its RecyclerView.
     */
    private static RecyclerView openPicker(MainActivity activity) {
        AppHost.pages(activity).getRemoteFragment().getView().findViewById(R.id.selectVehicleButton).performClick();
        AppHost.idle(100);
        SelectVehicleDialog dialog = (SelectVehicleDialog) activity.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        return dialog.getView().findViewById(R.id.section_list);
    }

    @Test
    public void listsStoredVehiclesNoneAndAddAndReportsAndRemembersAPick() {
        Application app = AppHost.start();
        AppHost.addVehicle("Family car", "AB123", "+15550100", "1234");
        String van = AppHost.addVehicle("Van", "CD456", "+15550101", "1234");
        MainActivity activity = AppHost.startMain();

        RecyclerView list = openPicker(activity);
        // Two vehicles give four rows: the vehicles at 0 and 1, None at 2 and the add row at 3.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Van", ((TextView) list.getChildAt(1).findViewById(R.id.vehicle_name)).getText().toString());
        list.getChildAt(1).performClick();
        AppHost.idle(0);
        Button picker = AppHost.pages(activity).getRemoteFragment().getView().findViewById(R.id.selectVehicleButton);
        assertEquals("Van", picker.getText().toString());
        // The pick is saved as the vehicle's integer id, the same setting MainActivityTest uses to
        // restore the choice on start.
        assertEquals(Integer.parseInt(van), SettingsManager.getInstance(app).getLastSelectedVehicle());

        // The status page shows a status, and a new pick resets it.
        StatusFragment status = AppHost.pages(activity).getStatusFragment();
        // The status event is posted straight to EventBus, with no server involved, so the status
        // page's reaction can be checked at once. It reports 55 km/h and 31 degrees among its
        // fields.
        EventBus.getDefault().post(new StatusEvent(12.4, 31, true, 55, false, false, true, true));
        assertEquals("55 km/h", status.getSpeedText().getText().toString());
        assertEquals("31℃", status.getTemperatureText().getText().toString());
        assertEquals(R.drawable.locked_icon_red, shadowOf(status.getLockImage().getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.car_door_open, shadowOf(status.getCarImage().getDrawable()).getCreatedFromResId());
        assertEquals(android.view.View.VISIBLE, status.getView().findViewById(R.id.alarmTrigger).getVisibility());

        list = openPicker(activity);
        list.getChildAt(2).performClick();
        AppHost.idle(0);
        assertEquals("None", picker.getText().toString());
        // Choosing None resets the status page: the speed returns to the "- km/h" placeholder and
        // the alarm indicator is hidden again.
        assertEquals("- km/h", status.getSpeedText().getText().toString());
        assertEquals(android.view.View.INVISIBLE, status.getView().findViewById(R.id.alarmTrigger).getVisibility());

        list = openPicker(activity);
        list.getChildAt(3).performClick();
        AppHost.idle(0);
        // The add row opens no dialog. It starts the add-or-update activity, which is seen as the
        // next started activity.
        assertEquals(VehicleAddUpdateActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPickStaysOnItsVehicleWhenAnotherIsDeleted() {
        Application app = AppHost.start();
        String car = AppHost.addVehicle("Family car", "AB123", "+15550100", "1234");
        AppHost.addVehicle("Van", "CD456", "+15550101", "1234");
        AppHost.addVehicle("Truck", "EF789", "+15550102", "1234");
        // Row 2 is Truck, the third stored vehicle.
        openPicker(AppHost.startMain()).getChildAt(2).performClick();
        AppHost.idle(0);

        // Opening the edit screen with the car's id and confirming the delete removes the first
        // vehicle, which moves Truck up one place in the list.
        Intent edit = new Intent(app, VehicleAddUpdateActivity.class).putExtra("vehicle_id", car);
        VehicleAddUpdateActivity delete = Robolectric.buildActivity(VehicleAddUpdateActivity.class, edit).setup().get();
        delete.findViewById(R.id.deleteVehicleButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(0);

        // A new MainActivity restores the pick and still shows Truck, so the saved selection is
        // tied to the vehicle's id rather than to its place in the list.
        Button picker = AppHost.pages(AppHost.startMain()).getRemoteFragment().getView().findViewById(R.id.selectVehicleButton);
        assertEquals("Truck", picker.getText().toString());
    }
}
