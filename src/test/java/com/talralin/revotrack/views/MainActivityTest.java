/*
 * Checks how MainActivity opens when vehicles are stored. The pager has three pages and starts on
 * the middle one, the remote page, whose picker button shows the vehicle saved as last selected in
 * SettingsManager. setUp only starts the test application, so each test adds its own vehicles.
 */
package com.talralin.revotrack.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.talralin.revotrack.AppHost;
import com.talralin.revotrack.CustomViewPager;
import com.talralin.revotrack.R;
import com.talralin.revotrack.adapter.SectionsPagerAdapter;
import com.talralin.revotrack.manager.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void opensOnTheRemotePageAndReportsTheLastChosenVehicle() {
        AppHost.addVehicle("Family car", "AB123", "+15550100", "1234");
        String van = AppHost.addVehicle("Van", "CD456", "+15550101", "1234");
        // AppHost.addVehicle returns the id as a string while the setting holds an int, hence the
        // parse. The van, not the vehicle added first, is made the last choice.
        SettingsManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setLastSelectedVehicle(Integer.parseInt(van));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The 1.5-second idle lets the start-up work finish before the pages are inspected.
        AppHost.idle(1500);
        MainActivity activity = controller.get();

        CustomViewPager pager = activity.findViewById(R.id.container);
        SectionsPagerAdapter adapter = (SectionsPagerAdapter) pager.getAdapter();
        assertEquals(3, adapter.getCount());
        // Index 1 is the remote page, between Maps at 0 and Car Status at 2.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Maps", adapter.getPageTitle(0));
        assertEquals("Car Status", adapter.getPageTitle(2));
        assertTrue(adapter.getRemoteFragment().isResumed());
        Button picker = adapter.getRemoteFragment().getView().findViewById(R.id.selectVehicleButton);
        assertEquals("Van", picker.getText().toString());
    }
}
