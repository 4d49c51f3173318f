/*
 * Round-trips one vehicle through the database helper: insert, read back, update under the same
 * id, then delete. The id of the inserted row is taken from AppHost after the insert.
 */
package com.talralin.revotrack.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talralin.revotrack.AppHost;
import com.talralin.revotrack.data.Vehicle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VehicleDBHelperTest {

    @Test
    public void addsReadsUpdatesAndDeletesAVehicle() {
        VehicleDBHelper db = VehicleDBHelper.getInstance(RuntimeEnvironment.getApplication());
        Vehicle vehicle = new Vehicle();
        vehicle.vehicleName = "Car";
        vehicle.numberPlate = "AB123";
        vehicle.simcard = "+15550100";
        db.addOrUpdateVehicle(vehicle);
        String id = AppHost.lastVehicleId();

        Vehicle stored = db.getVehicleDetails(id);
        assertEquals("AB123", stored.numberPlate);
        // A newly stored vehicle has no tag address until one is set.
        assertNull(stored.bleMacAddress);

        stored.numberPlate = "CD456";
        stored.bleDeviceName = "Tag";
        stored.bleMacAddress = "00:11:22:33:44:55";
        // Passing the id updates that row instead of inserting a second one.
        db.addOrUpdateVehicle(stored, id);
        Vehicle updated = db.getVehicleDetails(id);
        assertEquals("CD456", updated.numberPlate);
        assertEquals("00:11:22:33:44:55", updated.bleMacAddress);

        assertTrue(db.delete(id));
        // After a delete, getVehicleDetails still returns an object, only with empty fields. The
        // check therefore reads a field instead of testing the result for null.
        assertNull(db.getVehicleDetails(id).numberPlate);
    }
}
