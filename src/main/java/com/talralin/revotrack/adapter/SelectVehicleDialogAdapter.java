/*
 * Feeds a RecyclerView from a vehicle Cursor. setCursor supplies the cursor, and setItem reads it
 * through getVehicleList into VehicleItem rows, adds two trailing AddVehicleItem entries
 * ("NOVEHICLE", then "ADDVEHICLE"), and refreshes the list. getItemViewType picks a holder class
 * from each item's runtime type. Both holder kinds inflate the same row layout and send clicks
 * back through onItemHolderClick to the registered OnItemClickListener. setCursor must run before
 * setItem, because getVehicleList reads mCursor directly.
 */
package com.talralin.revotrack.adapter;

import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talralin.revotrack.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SelectVehicleDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static String TAG = SelectVehicleDialogAdapter.class.getSimpleName();

    /**
     * View type codes returned by getItemViewType: vehicle rows map to 0, and the two trailing
     * special entries map to 1.
     */
    public final int IMAGE_TEXT_LAYOUT = 0;
    public final int IMAGE_LAYOUT = 1;

    /**
     * Holds a mix of VehicleItem and AddVehicleItem objects. The element's class decides the view
     * type and which configure method casts it.
     */
    private List<Object> mItems = new ArrayList<Object>();
    private AdapterView.OnItemClickListener mOnItemClickListener;

    /**
     * Stays null until setCursor is called. getVehicleList dereferences it with no check, so
     * setItem needs a cursor set first.
     */
    private Cursor mCursor = null;

    public SelectVehicleDialogAdapter() {
        super();
    }

    /**
     * Replaces the whole list with a fresh read of the cursor, then calls notifyDataSetChanged so
     * every visible row rebinds.
     */
    public void setItem() {
        mItems.clear();
        mItems.addAll(getVehicleList());
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;

        // getItemViewType returns -1 for any item that is neither class, and the default branch
        // then falls back to a vehicle holder.
        switch (viewType) {
            case IMAGE_TEXT_LAYOUT:
                holder = new VehicleItemHolder(inflater.inflate(R.layout.dialog_vehicle_select_item, parent, false), this);
                break;
            case IMAGE_LAYOUT:
                holder = new AddItemHolder(inflater.inflate(R.layout.dialog_vehicle_select_item, parent, false), this);
                break;
            default:
                holder = new VehicleItemHolder(inflater.inflate(R.layout.dialog_vehicle_select_item, parent, false), this);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the type the holder was created with. That type came from getItemViewType
        // for this position, so the cast matches the item's class. Holders of type -1 bind
        // nothing.
        switch (holder.getItemViewType()) {
            case IMAGE_TEXT_LAYOUT:
                configureVehicleItemHolder((VehicleItemHolder) holder, position);
                break;
            case IMAGE_LAYOUT:
                configureAddItemHolder((AddItemHolder) holder, position);
                break;
            default:
                break;
        }
    }

    private void configureVehicleItemHolder(VehicleItemHolder holder, int position) {
        VehicleItem vehicle = (VehicleItem) mItems.get(position);
        if (vehicle != null) {
            holder.setIcon(vehicle.icon);
            holder.setName(vehicle.name);
        }
    }

    private void configureAddItemHolder(AddItemHolder holder, int position) {
        AddVehicleItem vehicle = (AddVehicleItem) mItems.get(position);
        // Only the two ids created in getVehicleList are handled. Any other id leaves the icon as
        // it was.
        if (vehicle.id.equals("ADDVEHICLE")) {
            holder.setIcon(R.drawable.addvehicle);
        } else if (vehicle.id.equals("NOVEHICLE")) {
            holder.setIcon(R.drawable.none);
        }
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Subtracts the two special entries that getVehicleList appends. For example, 3 cursor rows
     * give 5 items and a result of 3. Before setItem the list is empty and this returns -2.
     */
    public int getVehicleItemCount() {
        return mItems.size() - 2;
    }

    public boolean isVehicle(int position) {
        return getItemViewType(position) == IMAGE_TEXT_LAYOUT;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * There is no AdapterView to pass, so the parent argument is null. The position comes from
     * getAdapterPosition. The id is the holder's item id, which stays at its default because this
     * adapter does not override getItemId.
     */
    private void onItemHolderClick(RecyclerView.ViewHolder itemHolder) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(), itemHolder.getItemId());
        }
    }

    public static class VehicleItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mIcon;
        private TextView mName;
        private SelectVehicleDialogAdapter mAdapter;

        public VehicleItemHolder(View itemView, SelectVehicleDialogAdapter adapter) {
            super(itemView);
            itemView.setOnClickListener(this);
            mAdapter = adapter;
            mIcon = itemView.findViewById(R.id.vehicle_icon);
            mName = itemView.findViewById(R.id.vehicle_name);
        }

        @Override
        public void onClick(View view) {
            mAdapter.onItemHolderClick(this);
        }

        public void setName(CharSequence name) {
            mName.setText(name);
        }

        /**
         * "1" is the marker getVehicleList stores when the image column is null, and it loads the
         * placeholder drawable. Any other path goes to Picasso as is, with the placeholder shown
         * if loading fails. fit and centerCrop scale the image to the ImageView bounds.
         */
        public void setIcon(String path) {
            if (path.equals("1")) {
                Picasso.with(itemView.getContext())
                        .load(R.drawable.noimage)
                        .error(R.drawable.noimage)
                        .fit()
                        .centerCrop()
                        .into(mIcon);
            } else {
                Picasso.with(itemView.getContext())
                        .load(path)
                        .error(R.drawable.noimage)
                        .fit()
                        .centerCrop()
                        .into(mIcon);
            }
        }
    }

    public static class AddItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mIcon;
        private SelectVehicleDialogAdapter mAdapter;

        public AddItemHolder(View itemView, SelectVehicleDialogAdapter adapter) {
            super(itemView);
            itemView.setOnClickListener(this);
            mAdapter = adapter;
            mIcon = itemView.findViewById(R.id.vehicle_icon);
        }

        @Override
        public void onClick(View view) {
            mAdapter.onItemHolderClick(this);
        }

        /**
         * Unlike vehicle icons, there is no fit or centerCrop here, so the drawable follows the
         * ImageView's own scaling. The same resource serves as the error image.
         */
        public void setIcon(int drawableResId) {
            Picasso.with(itemView.getContext())
                    .load(drawableResId)
                    .error(drawableResId)
                    .into(mIcon);
        }
    }

    public static class VehicleItem {
        public String icon;
        public String name;
        public String id;

        public VehicleItem(String icon, String name, String id) {
            this.icon = icon;
            this.name = name;
            this.id = id;
        }
    }

    public static class AddVehicleItem {
        public String id;

        public AddVehicleItem(String id) {
            this.id = id;
        }
    }

    /**
     * Reads rows from the cursor's current position onward, so the cursor must sit before its
     * first row. A missing column name makes getColumnIndexOrThrow throw IllegalArgumentException.
     * The two special entries are appended last, so vehicles fill positions 0 to n-1.
     */
    public List<Object> getVehicleList() {
        List<Object> vehicleItemList = new ArrayList<>();

        while (mCursor.moveToNext()) {
            String name = mCursor.getString(mCursor.getColumnIndexOrThrow("vehicleName"));
            String path = mCursor.getString(mCursor.getColumnIndexOrThrow("vehicleImage"));
            String id = mCursor.getString(mCursor.getColumnIndexOrThrow("id"));
            Log.d(TAG, "path:" + path);
            if (path == null) {
                // "1" marks a vehicle without an image
                path = "1";
                vehicleItemList.add(new VehicleItem(path, name, id));
            } else {
                vehicleItemList.add(new VehicleItem(path, name, id));
            }
        }
        vehicleItemList.add(new AddVehicleItem("NOVEHICLE"));
        vehicleItemList.add(new AddVehicleItem("ADDVEHICLE"));
        return vehicleItemList;
    }

    public void setCursor(Cursor cursor) {
        mCursor = cursor;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns -1 for any object that is neither VehicleItem nor AddVehicleItem.
        if (mItems.get(position) instanceof VehicleItem) {
            return IMAGE_TEXT_LAYOUT;
        } else if (mItems.get(position) instanceof AddVehicleItem) {
            return IMAGE_LAYOUT;
        }
        return -1;
    }
}
