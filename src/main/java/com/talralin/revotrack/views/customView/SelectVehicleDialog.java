/*
 * Shows the rows of the vehicles table in a two-column grid, together with entries for adding a
 * vehicle or choosing none, and reports the choice to the target fragment. Tapping a vehicle
 * passes its name and id to the listener and stores the id as the last selected vehicle. The
 * ADDVEHICLE entry opens VehicleAddUpdateActivity. The NOVEHICLE entry reports "None" with a null
 * id and stores -1. When the selFirst argument is true, the stored choice is replayed to the
 * target fragment one second after setup, with no tap needed. The target fragment must implement
 * SelectVehicleDialogListener.
 */
package com.talralin.revotrack.views.customView;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talralin.revotrack.DialogDecoration;
import com.talralin.revotrack.R;
import com.talralin.revotrack.adapter.SelectVehicleDialogAdapter;
import com.talralin.revotrack.manager.SettingsManager;
import com.talralin.revotrack.manager.VehicleDBHelper;
import com.talralin.revotrack.views.VehicleAddUpdateActivity;

public class SelectVehicleDialog extends DialogFragment
        implements AdapterView.OnItemClickListener {
    private SelectVehicleDialogListener mCustomDialogEventListener;

    private String TAG = SelectVehicleDialog.class.getSimpleName();

    private Context mContext;

    private RecyclerView mList;

    private String mStr;

    private VehicleDBHelper mVehicleDBHelper;

    private SettingsManager mSettingsManager;

    private SelectVehicleDialogAdapter mAdapter;

    private Boolean mSelFirst = false;

    /**
     * Stores the title and the selFirst flag as fragment arguments. setupRecyclerView reads
     * selFirst back from them, so a dialog built without this factory has null arguments and
     * throws there.
     */
    public static SelectVehicleDialog newInstance(String title, Boolean selFirst) {
        Log.d("SelectVehicleDialog", "SelectVehicleDialog");
        SelectVehicleDialog fragment = new SelectVehicleDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putBoolean("selFirst", selFirst);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Context and settings are fetched before setupRecyclerView, because getData and both click
     * paths use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_vehicle_select, null);
        mContext = getContext();
        mSettingsManager = SettingsManager.getInstance(mContext);
        setupRecyclerView(view);
        return view;
    }

    /**
     * Fills the adapter from the vehicles cursor before attaching it to the list, then registers
     * this dialog as its click listener.
     */
    private void setupRecyclerView(View view) {
        mList = view.findViewById(R.id.section_list);


        mList.setLayoutManager(getLayoutManager());
        mList.addItemDecoration(getItemDecoration());
        mList.getItemAnimator().setAddDuration(1000);
        mList.getItemAnimator().setChangeDuration(1000);
        mList.getItemAnimator().setMoveDuration(1000);
        mList.getItemAnimator().setRemoveDuration(1000);

        mAdapter = getAdapter();
        mAdapter.setCursor(getData());
        mAdapter.setItem();
        mAdapter.setOnItemClickListener(this);
        mList.setAdapter(mAdapter);

        Boolean selFirst = getArguments().getBoolean("selFirst", false);
        if (selFirst) {
            // Handler() binds to the looper of the thread running onCreateView, so
            // selectLastSelectedVehicle later runs on that same thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                   selectLastSelectedVehicle();
                }
            }, 1000);
        }
    }

    /**
     * Two spans, vertical scrolling, not reversed. This method and the two factories below are
     * protected, so a subclass can swap the layout, decoration or adapter.
     */
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false);
    }

    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new DialogDecoration(mContext);
    }

    protected SelectVehicleDialogAdapter getAdapter() {
        return new SelectVehicleDialogAdapter();
    }

    // View type 0 is a vehicle entry, view type 1 an "add vehicle" / "no vehicle" entry
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onitemclick:  " + position);
        // The target fragment is cast to SelectVehicleDialogListener, so a fragment that does not
        // implement it throws ClassCastException here.
        if (mAdapter.getItemViewType(position) == mAdapter.IMAGE_TEXT_LAYOUT) {
            TextView name = view.findViewById(R.id.vehicle_name);
            name.getText();

            SelectVehicleDialogAdapter.VehicleItem item = (SelectVehicleDialogAdapter.VehicleItem) mAdapter.getItem(position);

            dismiss();

            SelectVehicleDialogListener listener = (SelectVehicleDialogListener) getTargetFragment();
            listener.vehicleSelectedEvent(item.name, item.id);
            // The stored value is the vehicle id, so added, deleted or reordered rows keep the
            // saved choice on the same vehicle.
            mSettingsManager.setLastSelectedVehicle(Integer.parseInt(item.id));

        } else if (mAdapter.getItemViewType(position) == mAdapter.IMAGE_LAYOUT) {
            SelectVehicleDialogAdapter.AddVehicleItem item = (SelectVehicleDialogAdapter.AddVehicleItem) mAdapter.getItem(position);

            // The entry's id string picks the action, and any id other than these two is ignored
            // without dismissing. The -1 stored for NOVEHICLE is the value
            // selectLastSelectedVehicle maps back to the None entry.
            if(item.id.equals("ADDVEHICLE")) {
                dismiss();
                mSettingsManager.setAppStatus(true);
                Intent intent = new Intent(mContext, VehicleAddUpdateActivity.class);
                mContext.startActivity(intent);
            } else if(item.id.equals("NOVEHICLE")) {
                dismiss();
                SelectVehicleDialogListener listener = (SelectVehicleDialogListener) getTargetFragment();
                listener.vehicleSelectedEvent("None", null);
                mSettingsManager.setLastSelectedVehicle(-1);
            }
        }
    }

    /**
     * Returns every row with id also exposed as _id and keeps the helper in mVehicleDBHelper.
     * There is no ORDER BY, so the rows come in SQLite's own order.
     */
    public Cursor getData() {
        mVehicleDBHelper = VehicleDBHelper.getInstance(mContext);
        return mVehicleDBHelper.getWritableDatabase().rawQuery("SELECT id _id,* FROM vehicles", null);
    }

    /**
     * Reports the stored choice to the target fragment without saving it again. Example: ids "4"
     * and "7" sit at positions 0 and 1. A stored 7 gives position 1, a stored -1 gives position 2,
     * and a stored 9 matches nothing and stays at 0.
     */
    public void selectLastSelectedVehicle() {
        // The chosen vehicle's position; the "None" entry for -1, the first entry for an id
        // that is no longer stored.
        int lastSelectedId = mSettingsManager.getLastSelectedVehicle();
        int lastSelectedPos = lastSelectedId == -1 ? mAdapter.getVehicleItemCount() : 0;
        for (int i = 0; i < mAdapter.getVehicleItemCount(); i++) {
            // Ids are compared as strings, so the stored int is formatted with String.valueOf.
            // Only positions below getVehicleItemCount are cast to VehicleItem.
            if (((SelectVehicleDialogAdapter.VehicleItem) mAdapter.getItem(i)).id.equals(String.valueOf(lastSelectedId)))
                lastSelectedPos = i;
        }

        // The view type at the found position decides between reporting None and reporting that
        // vehicle's name and id.
        if (mAdapter.isVehicle(lastSelectedPos)) {
            SelectVehicleDialogListener listener = (SelectVehicleDialogListener) getTargetFragment();

            if (mAdapter.getItemViewType(lastSelectedPos) == mAdapter.IMAGE_LAYOUT) {
                listener.vehicleSelectedEvent("None", null);
            } else if (mAdapter.getItemViewType(lastSelectedPos) == mAdapter.IMAGE_TEXT_LAYOUT){
                SelectVehicleDialogAdapter.VehicleItem item = (SelectVehicleDialogAdapter.VehicleItem) mAdapter.getItem(lastSelectedPos);
                listener.vehicleSelectedEvent(item.name, item.id);
            }
        }
    }

    /**
     * Implemented by the target fragment. vehicleId is null only when the None choice is reported.
     */
    public interface SelectVehicleDialogListener {
        void vehicleSelectedEvent(String vehicleName, String vehicleId);
    }
}
