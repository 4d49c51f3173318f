/*
 * Follows one vehicle through the list screen and VehicleAddUpdateActivity. It adds the vehicle
 * with a gallery photo, lists it, edits it with a camera photo, adds a second vehicle, and finally
 * deletes the first one. Stored state is checked through VehicleDBHelper. The new id comes from
 * AppHost.lastVehicleId. The list controller is kept so the list can be paused while the editor is
 * in front and resumed afterwards.
 */
package com.talralin.revotrack.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talralin.revotrack.AppHost;
import com.talralin.revotrack.R;
import com.talralin.revotrack.data.Vehicle;
import com.talralin.revotrack.manager.VehicleDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VehicleListActivityTest {

    /**
     * Each photo chooser, validation message and delete prompt is an androidx AlertDialog, so the
     * cast gives access to its list and buttons.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void addsEditsAndDeletesAVehicleWithItsPhoto() {
        Application app = AppHost.start();
        VehicleDBHelper db = VehicleDBHelper.getInstance(app);
        ActivityController<VehicleListActivity> listScreen = Robolectric.buildActivity(VehicleListActivity.class).setup();
        VehicleListActivity list = listScreen.get();
        // An empty database shows the empty-list placeholder.
        assertEquals(View.VISIBLE, list.findViewById(R.id.emptyText).getVisibility());
        list.findViewById(R.id.addVehicle).performClick();
        // Pauses and stops the list as if the editor now covers it. Its later restart is what
        // triggers the reload.
        listScreen.pause().stop();
        Intent addIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(VehicleAddUpdateActivity.class.getName(), addIntent.getComponent().getClassName());

        VehicleAddUpdateActivity add = Robolectric.buildActivity(VehicleAddUpdateActivity.class, addIntent).setup().get();
        add.findViewById(R.id.confirmAddVehicleButton).performClick();
        assertEquals("Please enter vehicle name and number plate.",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // The rejected save stored nothing: the next id is still 1.
        assertEquals(1, db.getNextId());

        add.findViewById(R.id.vehicleImageView).performClick();
        // Position 1 in the photo chooser is the gallery pick. The content URI returned for it is
        // stored verbatim as vehicleImage.
        dialog().getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/photo/7")));
        ((EditText) add.findViewById(R.id.vehicleNameText)).setText("Car");
        ((EditText) add.findViewById(R.id.numberPlateText)).setText("AB123");
        add.findViewById(R.id.confirmAddVehicleButton).performClick();
        String id = AppHost.lastVehicleId();
        Vehicle stored = db.getVehicleDetails(id);
        assertEquals("AB123", stored.numberPlate);
        assertEquals("content://media/photo/7", stored.vehicleImage);

        // Back on the list, the new vehicle is listed.
        listScreen.restart().resume();
        AppHost.idle(100);
        ListView vehicles = list.findViewById(R.id.listview_vehicles);
        // One stored vehicle gives one adapter row. Clicking it starts the editor with the
        // vehicle's id in the "vehicle_id" extra.
        assertEquals(1, vehicles.getAdapter().getCount());
        vehicles.performItemClick(vehicles.getChildAt(0), 0, 0);
        Intent editIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(id, editIntent.getStringExtra("vehicle_id"));

        VehicleAddUpdateActivity edit = Robolectric.buildActivity(VehicleAddUpdateActivity.class, editIntent).setup().get();
        // The editor titles itself "Editing " plus the stored name.
        assertEquals("Editing Car", edit.getTitle().toString());
        edit.findViewById(R.id.vehicleImageView).performClick();
        // Position 0 is the camera, as the asserted ACTION_IMAGE_CAPTURE intent confirms. An 8x8
        // bitmap in the "data" extra stands in for the thumbnail the camera returns.
        dialog().getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        ((EditText) edit.findViewById(R.id.numberPlateText)).setText("CD456");
        edit.findViewById(R.id.confirmAddVehicleButton).performClick();
        stored = db.getVehicleDetails(id);
        assertEquals("CD456", stored.numberPlate);
        assertTrue(stored.vehicleImage.startsWith("file://") && stored.vehicleImage.endsWith("/vehicle" + id + ".jpg"));

        // A second car's camera photo is named after that car and leaves the first car's photo.
        add = Robolectric.buildActivity(VehicleAddUpdateActivity.class, addIntent).setup().get();
        add.findViewById(R.id.vehicleImageView).performClick();
        dialog().getListView().performItemClick(null, 0, 0);
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        ((EditText) add.findViewById(R.id.vehicleNameText)).setText("Van");
        ((EditText) add.findViewById(R.id.numberPlateText)).setText("EF789");
        add.findViewById(R.id.confirmAddVehicleButton).performClick();
        String second = AppHost.lastVehicleId();
        assertTrue(db.getVehicleDetails(second).vehicleImage.endsWith("/vehicle" + second + ".jpg"));
        // The second vehicle's file name uses its own id, so the first vehicle's image path stays
        // as it was.
        assertEquals(stored.vehicleImage, db.getVehicleDetails(id).vehicleImage);

        edit = Robolectric.buildActivity(VehicleAddUpdateActivity.class, editIntent).setup().get();
        edit.findViewById(R.id.deleteVehicleButton).performClick();
        // Cancelling the delete prompt keeps the record.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle(0);
        assertEquals("CD456", db.getVehicleDetails(id).numberPlate);
        edit.findViewById(R.id.deleteVehicleButton).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(0);
        // After deletion the lookup still returns a Vehicle object, but its fields are null, so
        // the check is on numberPlate rather than on the object.
        assertEquals(null, db.getVehicleDetails(id).numberPlate);
    }
}
