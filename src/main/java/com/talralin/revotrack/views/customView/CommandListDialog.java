/*
 * Shows a single-column list of remote commands in a dialog fragment and turns a tapped entry into
 * an EventBus message. onCreateView inflates the layout and calls setupRecyclerView, which wires
 * in a layout manager, decoration and adapter from the overridable getter methods, then registers
 * the fragment as the adapter's click listener. onItemClick looks up the tapped item, dismisses
 * the dialog registered under "command_list_fragment", and posts a SingleMessageEvent whose code
 * is chosen from the item's name. Whatever subscribes to that event carries the command out.
 */
package com.talralin.revotrack.views.customView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talralin.revotrack.DialogDecoration;
import com.talralin.revotrack.R;
import com.talralin.revotrack.adapter.CommandListDialogAdapter;
import com.talralin.revotrack.data.SingleMessageEvent;
import com.talralin.revotrack.data.Vehicle;
import com.talralin.revotrack.manager.SettingsManager;
import com.talralin.revotrack.services.GPRSService;
import com.talralin.revotrack.services.SMSService;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcels;

public class CommandListDialog extends DialogFragment implements
        AdapterView.OnItemClickListener {
    private String TAG = CommandListDialog.class.getSimpleName();
    private String mStr;
    private RecyclerView mList;
    private CommandListDialogAdapter mAdapter;
    private Context mContext;
    private CommandListDialogListener mCustomDialogEventListener;
    private Vehicle mVehicle;
    private SettingsManager mSettingsManager;
    private String mSimcard;
    private String mPassword;
    private SMSService mSMSService;
    private GPRSService mGPRSService;
    boolean mSMSBound = false;
    boolean mGPRSBound = false;

    public interface CommandListDialogListener{
        void commandSelectedEvent(String str, String smsRespond);
    }

    /**
     * Factory that stores the title and the Parceler-wrapped vehicle in the fragment arguments, so
     * they survive the system recreating the fragment.
     */
    public static CommandListDialog newInstance(String title, Vehicle vehicle) {
        CommandListDialog frag = new CommandListDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putParcelable("vehicle", Parcels.wrap(vehicle));
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout params of the XML root are not resolved
        // against any container.
        View root = inflater.inflate(R.layout.dialog_commandlist, null);
        mContext = getContext();

        setupRecyclerView(root);

        return root;
    }

    private void setupRecyclerView(View root) {
        mList = root.findViewById(R.id.section_list);

        mList.setLayoutManager(getLayoutManager());

        mList.addItemDecoration(getItemDecoration());
        // The four calls rely on the RecyclerView's default item animator still being set; each
        // stretches its animation to one second.
        mList.getItemAnimator().setAddDuration(1000);
        mList.getItemAnimator().setChangeDuration(1000);
        mList.getItemAnimator().setMoveDuration(1000);
        mList.getItemAnimator().setRemoveDuration(1000);

        mAdapter = getAdapter();

        // The adapter is filled before it is attached, so the first layout pass already has its
        // items.
        mAdapter.setItem();

        // Registers this fragment, which is an AdapterView.OnItemClickListener, so that taps reach
        // onItemClick below.
        mAdapter.setOnItemClickListener(this);

        mList.setAdapter(mAdapter);
    }

    protected RecyclerView.LayoutManager getLayoutManager() {
        // One span, vertical, not reversed: a single-column list.
        return new GridLayoutManager(mContext, 1/* no of columns*/, GridLayoutManager.VERTICAL, false);
    }

    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new DialogDecoration(mContext);
    }

    protected CommandListDialogAdapter getAdapter() {
        return new CommandListDialogAdapter();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter's items, and the name field of the returned item drives the
        // switch below.
        final CommandListDialogAdapter.CommandItem item = mAdapter.getItem(position);

        // The dialog closes before the event is posted. It is found by the tag it was shown with,
        // and nothing is dismissed if no fragment has that tag.
        Fragment frag = getActivity().getSupportFragmentManager().findFragmentByTag(
                "command_list_fragment");
        if (frag != null) {
            ((DialogFragment) frag).dismiss();
        }

        // Most display names map to an event code with spaces replaced by underscores, e.g. "SET
        // TEL 1" posts "SET_TEL_1". A few drop the spaces instead ("FIND CAR" posts "FINDCAR"),
        // shorten the name ("LOCATION NOW" posts "LOCATION") or rename it ("SET SPEED LIMIT" posts
        // "SPEED_LIMIT"). Matching is exact and case-sensitive, and any name not listed posts
        // nothing.
        switch (item.name)
        {
            case "LOCATION NOW":
                EventBus.getDefault().post(new SingleMessageEvent("LOCATION"));
                break;

            case "FIND CAR":
                EventBus.getDefault().post(new SingleMessageEvent("FINDCAR"));
                break;

            case "FORCE IMMOBILIZE":
                EventBus.getDefault().post(new SingleMessageEvent("FORCEIMMOBILIZE"));
                break;

            case "IMMOBILIZE":
                EventBus.getDefault().post(new SingleMessageEvent("IMMOBILIZE"));
                break;

            case "CANCEL IMMOBILIZE":
                EventBus.getDefault().post(new SingleMessageEvent("CANCELIMMOBILIZE"));
                break;

            case "MAINTENANCE MODE":
                EventBus.getDefault().post(new SingleMessageEvent("MAINTENANCE_MODE"));
                break;

            case "NORMAL MODE":
                EventBus.getDefault().post(new SingleMessageEvent("NORMAL_MODE"));
                break;

            case "OFF USAGE MONITOR":
                EventBus.getDefault().post(new SingleMessageEvent("OFF_USAGE_MONITOR"));
                break;

            case "ON USAGE MONITOR":
                EventBus.getDefault().post(new SingleMessageEvent("ON_USAGE_MONITOR"));
                break;

            case "SET EMERGENCY 1":
                EventBus.getDefault().post(new SingleMessageEvent("SET_EMERGENCY_1"));
                break;

            case "SET EMERGENCY 2":
                EventBus.getDefault().post(new SingleMessageEvent("SET_EMERGENCY_2"));
                break;

            case "SET SPEED LIMIT":
                EventBus.getDefault().post(new SingleMessageEvent("SPEED_LIMIT"));
                break;

            case "CANCEL SPEED LIMIT":
                EventBus.getDefault().post(new SingleMessageEvent("CANCEL_SPEED_LIMIT"));
                break;

            case "TRANSPORT MODE":
                EventBus.getDefault().post(new SingleMessageEvent("TRANSPORT_MODE"));
                break;

            case "SET TEL 1":
                EventBus.getDefault().post(new SingleMessageEvent("SET_TEL_1"));
                break;

            case "SET TEL 2":
                EventBus.getDefault().post(new SingleMessageEvent("SET_TEL_2"));
                break;

            case "SET TEL 3":
                EventBus.getDefault().post(new SingleMessageEvent("SET_TEL_3"));
                break;

            case "SET TEL 4":
                EventBus.getDefault().post(new SingleMessageEvent("SET_TEL_4"));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
