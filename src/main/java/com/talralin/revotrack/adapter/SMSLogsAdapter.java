/*
 * Lists SMS log records, one row per SMSLog showing vehicle, SIM, time, key state, command,
 * battery and speed, and gives each row two buttons. Show on map sets the app status in
 * SettingsManager, posts a LocationEvent built from that log on the default EventBus, and finishes
 * the hosting activity. Copy location puts the log's latitude and longitude on the clipboard. The
 * context and SettingsManager are taken from the parent each time a row view is created.
 */
package com.talralin.revotrack.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.talralin.revotrack.R;
import com.talralin.revotrack.data.LocationEvent;
import com.talralin.revotrack.data.SMSLog;
import com.talralin.revotrack.manager.SettingsManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SMSLogsAdapter extends RecyclerView.Adapter<SMSLogsAdapter.ViewHolder> {

    public static final String TAG = "SMSLogsAdapter";
    private List<SMSLog> mLogs;
    private Context mContext;
    /**
     * Holds the last log bound by onBindViewHolder, not the clicked one; the copy button falls
     * back to it only when the holder has no adapter position.
     */
    private SMSLog mCurrentLog;
    private SettingsManager mSettingsManager;

    public SMSLogsAdapter(List<SMSLog> logList) {
       mLogs = logList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The context is stored here because the constructor receives only the list. It must be an
        // Activity, since the map button casts it in order to finish the screen.
        mContext = parent.getContext();
        mSettingsManager = SettingsManager.getInstance(mContext);

        // inflate view to hold data
        View view = inflater.inflate(R.layout.list_item_logs, parent, false);

        // return holder with view to hold data
        return new ViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        mCurrentLog = mLogs.get(position);
        holder.vehicleNameText.setText(mCurrentLog.getVehicleName());
        holder.simcardText.setText(mCurrentLog.getSimcard());
        holder.receiveDateTimeText.setText(mCurrentLog.getReceiveDateTime());

        TextView keyOn = holder.keyOnText;
        // The boolean key state is shown as a label rather than as true or false.
        if (mCurrentLog.getKeyOn()){
            keyOn.setText("Key On");
        }else {
            keyOn.setText("Key Off");
        }

        holder.commandText.setText(mCurrentLog.getCommand());
        // Units are appended to the raw values, so a battery value of 12.4 shows as "12.4V" and a
        // speed of 60 as "60km/h".
        holder.batteryText.setText(mCurrentLog.getBattery()+"V");
        holder.speedText.setText(mCurrentLog.getSpeed()+"km/h");
    }

    @Override
    public int getItemCount() {
        return mLogs.size();
    }

    private void onItemHolderClick(ViewHolder itemHolder) {
        // Reads the row at the holder's current adapter position so the event matches the clicked
        // row even after rebinds. The event is posted before the activity is finished.
        SMSLog currentLog = mLogs.get(itemHolder.getAdapterPosition());
        mSettingsManager.setAppStatus(true);
        EventBus.getDefault().post(new LocationEvent(
                currentLog.getVehicleName(),
                currentLog.getLat(),
                currentLog.getLon(),
                currentLog.getReceiveDateTime(),
                currentLog.getSpeed(),
                currentLog.getKeyOn(),
                currentLog.getBattery()
        ));
        ((Activity) mContext).finish();
    }

    /**
     * An inner rather than static class, so the copy handler can read the adapter's list, context
     * and last-bound log. Both buttons share this one listener and are told apart by view id.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView vehicleNameText;
        public TextView simcardText;
        public TextView receiveDateTimeText;
        public TextView keyOnText;
        public TextView commandText;
        public TextView batteryText;
        public TextView speedText;
        public Button showOnMapButton, copyLocationButton;
        private final SMSLogsAdapter mAdapter;

        public ViewHolder(View view, SMSLogsAdapter adapter) {
            super(view);
            mAdapter = adapter;

            vehicleNameText = view.findViewById(R.id.vehicleNameText);
            simcardText = view.findViewById(R.id.simcardText);
            receiveDateTimeText = view.findViewById(R.id.receiveDateTimeText);
            keyOnText = view.findViewById(R.id.keyOnText);
            commandText = view.findViewById(R.id.commandText);
            batteryText = view.findViewById(R.id.batteryText);
            speedText = view.findViewById(R.id.speedText);
            showOnMapButton = view.findViewById(R.id.show_on_map_button);
            copyLocationButton = view.findViewById(R.id.copy_location_button);

            showOnMapButton.setOnClickListener(this);
            copyLocationButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.show_on_map_button: {
                    mAdapter.onItemHolderClick(this);
                    break;
                }
                case R.id.copy_location_button:{
                    // copy the coordinates of the clicked row, not the last bound one
                    int position = getAdapterPosition();
                    SMSLog log = position != RecyclerView.NO_POSITION ? mLogs.get(position) : mCurrentLog;
                    ClipboardManager clipboard = (ClipboardManager)
                            mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clipboard text is latitude and longitude joined by a comma with no
                    // space, so 3.1 and 101.6 give "3.1,101.6".
                    ClipData clip = ClipData.newPlainText("gpscoordinates",
                            log.getLat().toString()+","+log.getLon().toString());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(mContext, "Location copied.", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }

    }

}
