/*
 * Backs a RecyclerView list of remote commands. setItem fills it from a fixed list of
 * name-and-icon pairs, and each row holder forwards its click back to the adapter. The adapter
 * then reports the click through an AdapterView.OnItemClickListener with the row's position.
 * Nothing is shown until setItem is called, and clicks are dropped while no listener is set.
 */
package com.talralin.revotrack.adapter;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talralin.revotrack.R;

import java.util.ArrayList;
import java.util.List;

public class CommandListDialogAdapter extends RecyclerView.Adapter<CommandListDialogAdapter.VerticalItemHolder> {
    private static final String TAG = "CommandListDialogAdapter";

    /**
     * Starts empty; only setItem fills it, so getItemCount returns 0 until then.
     */
    private ArrayList<CommandItem> mItems;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private Cursor mCursor;

    public CommandListDialogAdapter() {
        mItems = new ArrayList<>();
    }

    /**
     * Clears before adding, so repeated calls leave one copy of each command rather than
     * duplicates; the full refresh redraws every row.
     */
    public void setItem(){
        mItems.clear();
        mItems.addAll(getCommandList());
        notifyDataSetChanged();
    }

    @Override
    public VerticalItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dialog_command_item, parent, false);
        return new VerticalItemHolder(view, this);
    }

    @Override
    public void onBindViewHolder(VerticalItemHolder holder, int position) {
        CommandItem item = mItems.get(position);
        holder.setName(item.name);
        holder.setImage(item.commandImage);
    }

    public CommandItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }


    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Passes null as the AdapterView, so a listener must not use that argument. The id comes from
     * RecyclerView and is NO_ID (-1) because this adapter does not enable stable ids, which leaves
     * the position as the useful value.
     */
    private void onItemHolderClick(VerticalItemHolder itemHolder) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(), itemHolder.getItemId());
        }
    }

    public static class VerticalItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CommandListDialogAdapter mAdapter;
        private TextView mName;
        private ImageView mCommandImage;

        /**
         * The whole row view is the click target, and the adapter reference lets this static
         * holder reach the adapter's private click handler.
         */
        public VerticalItemHolder(View v, CommandListDialogAdapter adapter) {
            super(v);
            v.setOnClickListener(this);
            mAdapter = adapter;
            mName = v.findViewById(R.id.command);
            mCommandImage = v.findViewById(R.id.commandImage);
        }

        @Override
        public void onClick(View v) {
            mAdapter.onItemHolderClick(this);
        }

        public void setName(CharSequence name){
            mName.setText(name);
        }

        public void setImage(int image){
            mCommandImage.setImageResource(image);
        }
    }

    /**
     * A custom data structure whose instances will be stored as items in this adapter.
     */
    public static class CommandItem {
        public String name;
        /**
         * A drawable resource id, passed to setImageResource when the row is bound.
         */
        public int commandImage;

        public CommandItem(String name, int commandImage) {
            this.name = name;
            this.commandImage = commandImage;
        }
    }

    /**
     * Builds a new list of eighteen commands on each call. List order fixes the position a click
     * reports, so position 6 is IMMOBILIZE, and reordering entries changes what a position-based
     * listener does. The first two entries share one icon.
     */
    public List<CommandItem> getCommandList(){
        List<CommandItem> commandItemList = new ArrayList<>();
        commandItemList.add(new CommandItem("LOCATION NOW", R.drawable.location_now));
        commandItemList.add(new CommandItem("FIND CAR", R.drawable.location_now));
        commandItemList.add(new CommandItem("SET SPEED LIMIT", R.drawable.speed_limit_set));
        commandItemList.add(new CommandItem("CANCEL SPEED LIMIT", R.drawable.speed_limit_cancel));
        commandItemList.add(new CommandItem("ON USAGE MONITOR", R.drawable.usage_monitor_on));
        commandItemList.add(new CommandItem("OFF USAGE MONITOR", R.drawable.usage_monitor_off));
        commandItemList.add(new CommandItem("IMMOBILIZE", R.drawable.on_immobilize));
        commandItemList.add(new CommandItem("FORCE IMMOBILIZE", R.drawable.force_immobilize));
        commandItemList.add(new CommandItem("CANCEL IMMOBILIZE", R.drawable.off_immobilize));
        commandItemList.add(new CommandItem("NORMAL MODE", R.drawable.normal_mode));
        commandItemList.add(new CommandItem("MAINTENANCE MODE", R.drawable.maintenance_mode));
        commandItemList.add(new CommandItem("TRANSPORT MODE", R.drawable.transport_mode));
        commandItemList.add(new CommandItem("SET TEL 1", R.drawable.set_tel_1));
        commandItemList.add(new CommandItem("SET TEL 2", R.drawable.set_tel_2));
        commandItemList.add(new CommandItem("SET TEL 3", R.drawable.set_tel_3));
        commandItemList.add(new CommandItem("SET TEL 4", R.drawable.set_tel_4));
        commandItemList.add(new CommandItem("SET EMERGENCY 1", R.drawable.set_emergency_1));
        commandItemList.add(new CommandItem("SET EMERGENCY 2", R.drawable.set_emergency_2));
        return commandItemList;
    }
}
