package com.talralin.revotrack.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talralin.revotrack.R;
import com.squareup.picasso.Picasso;

/**
 * {@link CursorAdapter} that exposes a list of vehicles
 * from a {@link Cursor} to a {@link android.widget.ListView}.
 */
public class VehicleCursorAdapter extends CursorAdapter {
    private static final String TAG = "VehicleCursorAdapter";

    /**
     * The flags argument is ignored and 0 is always passed. This means no auto-requery and no
     * content observer, so changed data shows only after the cursor is swapped or changed.
     */
    public VehicleCursorAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, 0);
    }

    /**
     * Makes a new blank list item view. No data is set (or bound) to the views yet.
     *
     * @param context app context
     * @param cursor  The cursor from which to get the data. The cursor is already
     *                moved to the correct position.
     * @param parent  The parent to which the new view is attached to
     * @return the newly created list item view.
     */

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_item_vehicle, parent, false);
    }

    /**
     * This method binds the current vehicle data to the given
     * list item layout.
     *
     * @param view    Existing view, returned earlier by newView() method
     * @param context app context
     * @param cursor  The cursor from which to get the data. The cursor is already moved to the
     *                correct row.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        if (view != null) {
            // A new holder is built on every bind and not stored in the view's tag, so the lookups
            // repeat each time.
            ViewHolder holder = initViewHolder(view);

            cursor.getString(cursor.getColumnIndexOrThrow("id"));
            String vehicleName = cursor.getString(cursor.getColumnIndexOrThrow("vehicleName"));
            String vehicleNumberPlate = cursor.getString(cursor.getColumnIndexOrThrow("numberPlate"));
            String vehicleSimcard = cursor.getString(cursor.getColumnIndexOrThrow("simcard"));
            String vehicleImagePath = cursor.getString(cursor.getColumnIndexOrThrow("vehicleImage"));

            holder.vehicleNameText.setText(vehicleName);
            holder.numberPlateText.setText(vehicleNumberPlate);
            // A null or empty simcard shows "No Simcard". This is the same test as
            // Vehicle.isSimcardAvailable.
            if (vehicleSimcard != null && !vehicleSimcard.equals("")) {
                holder.simcardText.setText(vehicleSimcard);
            } else {
                holder.simcardText.setText("No Simcard");
            }
            // The placeholder is only fitted. Real images are also center-cropped.
            if (vehicleImagePath == null) {
                Picasso.with(context)
                        .load(R.drawable.noimage)
                        .error(R.drawable.noimage)
                        .fit()
                        .into(holder.vehicleImage);
            } else {
                Picasso.with(context)
                        .load(vehicleImagePath)
                        .error(R.drawable.noimage)
                        .fit()
                        .centerCrop()
                        .into(holder.vehicleImage);
            }
        }
    }

    private ViewHolder initViewHolder(View view) {
        ViewHolder holder = new ViewHolder();

        holder.vehicleNameText = view.findViewById(R.id.list_item_vehicle_name);
        holder.numberPlateText = view.findViewById(R.id.list_item_vehicle_numberplate);
        holder.simcardText = view.findViewById(R.id.list_item_vehicle_simcard);
        holder.vehicleImage = view.findViewById(R.id.list_item_vehicle_picture);
        return holder;
    }

    class ViewHolder {
        TextView vehicleNameText;
        TextView numberPlateText;
        TextView simcardText;
        ImageView vehicleImage;
    }
}
