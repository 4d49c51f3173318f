/*
 * Shows up to 100 stored SMS log entries, newest first, in a divider-separated vertical list.
 * onCreate fills the list by calling getData synchronously. getData prunes old logs through
 * VehicleDBHelper, joins each log with its vehicle by SIM card, and converts the stored UTC
 * timestamp to local display form before the rows reach SMSLogsAdapter.
 */
package com.talralin.revotrack.views;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DividerItemDecoration;
import com.talralin.revotrack.R;
import com.talralin.revotrack.adapter.SMSLogsAdapter;
import com.talralin.revotrack.data.SMSLog;
import com.talralin.revotrack.manager.SettingsManager;
import com.talralin.revotrack.manager.VehicleDBHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SMSLogActivity extends BaseActivity {
    private static final String TAG = SMSLogActivity.class.getSimpleName();

    private SettingsManager mSettingsManager;
    private VehicleDBHelper mVehicleDBHelper;

    @Override
    protected void onStart() {
        super.onStart();
        this.mSettingsManager = SettingsManager.getInstance(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Vehicle Logs");

        RecyclerView recyclerView = findViewById(R.id.rvLogs);
        // getData runs its delete and query on the calling thread before the adapter exists, so
        // the list is filled once per onCreate and not refreshed afterwards.
        recyclerView.setAdapter(new SMSLogsAdapter(getData()));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public List<SMSLog> getData(){
        Log.d(TAG, "get data");
        List<SMSLog> data = new ArrayList<>();

        mVehicleDBHelper = VehicleDBHelper.getInstance(this);

        //delete logs older than 60 days
        mVehicleDBHelper.deleteOldLogs();

        SQLiteDatabase db = mVehicleDBHelper.getReadableDatabase();
        // The comma join on s.simcard = v.simcard keeps only logs whose SIM card matches a vehicle
        // row, and a SIM shared by two vehicles yields one row per vehicle; datetime() orders by
        // the parsed timestamp and LIMIT caps the result at 100.
        String query = "SELECT s.*, v.vehicleName FROM smsLog AS s, vehicles" +
                " AS v WHERE s.simcard = v.simcard ORDER BY datetime(s.receiveDateTime) DESC LIMIT 100";
        Cursor c = db.rawQuery(query, null);

        if(c!=null){
            Log.d(TAG, "c not null");

            while(c.moveToNext()){
                Log.d(TAG, "move to next");
                SMSLog log = new SMSLog();
                String dateTime = c.getString(c.getColumnIndexOrThrow("receiveDateTime"));
                //parse datetime from db (utc) into localtime
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                try {
                    Date parsed = dateFormat.parse(dateTime);
                    SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                    log.receiveDateTime = format.format(parsed);
                }  catch(ParseException pe) {
                    Log.e(TAG, "Parsing datetime failed", pe);
                }

                log.vehicleName = c.getString(c.getColumnIndexOrThrow("vehicleName"));
                log.simcard = c.getString(c.getColumnIndexOrThrow("simcard"));
                log.command = c.getString(c.getColumnIndexOrThrow("command"));
                // Any stored keyOn value above zero counts as on; zero or a negative value counts
                // as off.
                log.keyOn = c.getInt(c.getColumnIndexOrThrow("keyOn"))>0;
                log.battery = c.getDouble(c.getColumnIndexOrThrow("battery"));
                log.speed = c.getInt(c.getColumnIndexOrThrow("speed"));
                log.lat = c.getDouble(c.getColumnIndexOrThrow("lat"));
                log.lon = c.getDouble(c.getColumnIndexOrThrow("lon"));
                data.add(log);
            }
            c.close();
        }
        else{
            Log.d(TAG, "c is null");
        }

        Log.d(TAG, "data :" + data);
        return data;
    }
}
