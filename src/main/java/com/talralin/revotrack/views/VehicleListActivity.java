/*
 * Lists every row of the vehicles table through a VehicleCursorAdapter and shows an empty-state
 * text when there are none. The add button opens the add/edit screen with no extras, which is add
 * mode. Tapping a row opens the same screen with that row's id and a title, which is edit mode.
 * The cursor is requeried in onResume so changes made there appear on return, and it is released
 * in onDestroy.
 */
package com.talralin.revotrack.views;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.talralin.revotrack.R;
import com.talralin.revotrack.adapter.VehicleCursorAdapter;
import com.talralin.revotrack.manager.SettingsManager;
import com.talralin.revotrack.manager.VehicleDBHelper;

public class VehicleListActivity extends BaseActivity {
    private static final String TAG = VehicleListActivity.class.getSimpleName();
    private ListView mListView;
    private ArrayAdapter<String> mVehiclesAdapter;
    private Button mAddVehicle;
    private VehicleDBHelper mVehicleDBHelper;
    private SettingsManager mSettingsManager;

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs before any click can happen, so the click listeners set up in onCreate can
        // use this manager.
        mSettingsManager = SettingsManager.getInstance(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Add Back Navigation on Action Bar.
        ActionBar actionBar = getSupportActionBar();
        // setSupportActionBar has just been called, so an action bar exists here.
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.vehicle_list));

        mAddVehicle = findViewById(R.id.addVehicle);

        mAddVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettingsManager.setAppStatus(true);
                Intent addVehicleView = new Intent(VehicleListActivity.this, VehicleAddUpdateActivity.class);
                startActivity(addVehicleView);
            }
        });

        mVehicleDBHelper = VehicleDBHelper.getInstance(this);
        // CursorAdapter needs a column named _id, so id is aliased. The "*" keeps the original
        // "id" column, which the click handler reads by name. The query runs again in onResume.
        Cursor cursor = mVehicleDBHelper.getWritableDatabase().rawQuery("SELECT id _id,* FROM vehicles", null);
        mListView = findViewById(R.id.listview_vehicles);

        VehicleCursorAdapter vehicleAdapter =
                new VehicleCursorAdapter(VehicleListActivity.this, cursor, 0);

        mListView.setAdapter(vehicleAdapter);
        TextView textView = findViewById(R.id.emptyText);
        mListView.setEmptyView(textView);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSettingsManager.setAppStatus(true);
                // On a CursorAdapter, getItemAtPosition returns the shared cursor moved to the
                // tapped row, so it is read at once and not kept.
                Cursor cursor = (Cursor) mListView.getItemAtPosition(position);

                String vehicleId = cursor.getString(cursor.getColumnIndex("id"));
                String vehicleName = cursor.getString(cursor.getColumnIndex("vehicleName"));

                Intent updateVehicleView = new Intent(getApplicationContext(), VehicleAddUpdateActivity.class);
                updateVehicleView.putExtra("vehicle_id", vehicleId);
                // The edit screen shows this text as its title, for example "Editing Van".
                updateVehicleView.putExtra("title", "Editing "+ vehicleName);
                startActivity(updateVehicleView);
            }
        });
  }

    @Override
    protected void onResume() {
        super.onResume();
        // Vehicles added or edited meanwhile are listed; changeCursor closes the old cursor.
        ((VehicleCursorAdapter) mListView.getAdapter()).changeCursor(
                mVehicleDBHelper.getWritableDatabase().rawQuery("SELECT id _id,* FROM vehicles", null));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((VehicleCursorAdapter) mListView.getAdapter()).changeCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onOptionsItemSelected(item);
            finish();
            // Passing 0 for both animations closes this screen with no transition.
            overridePendingTransition(0, 0);
            mSettingsManager.setAppStatus(true);
        }
        return super.onOptionsItemSelected(item);
    }
}
