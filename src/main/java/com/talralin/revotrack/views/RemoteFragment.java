/*
 * Shows the remote-control screen's top bar and exposes its start-engine view and signal image to
 * the host activity. onViewCreated wires the settings, vehicle-select and exit buttons to one
 * shared click listener. It also links a SelectVehicleDialog to this fragment, which implements
 * the dialog's listener interface. A vehicle picked there arrives in vehicleSelectedEvent, which
 * relabels the button and passes the name and id on to the host activity through
 * onCarItemSelectedListener.
 */
package com.talralin.revotrack.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talralin.revotrack.R;
import com.talralin.revotrack.data.SingleMessageEvent;
import com.talralin.revotrack.manager.SettingsManager;
import com.talralin.revotrack.views.customView.SelectVehicleDialog;
import com.talralin.revotrack.views.customView.StartEngineView;

import org.greenrobot.eventbus.EventBus;

public class RemoteFragment extends Fragment implements SelectVehicleDialog.SelectVehicleDialogListener {
    private final static String TAG = RemoteFragment.class.getSimpleName();

    private FrameLayout mOuterTopBar;
    private ImageButton mSettings;
    private ImageButton mExitButton;
    private Button mSelectVehicleButton;
    private SettingsManager mSettingsManager;

    boolean mUserAuthenticated;
    boolean mRequirePassword = false;

    /**
     * Assigned from mActivity on each selection rather than in onAttach, so a host lacking the
     * interface fails only when a vehicle is picked.
     */
    onCarItemSelectedListener mCallback;
    /**
     * Captured in onAttach; vehicleSelectedEvent casts it, so it must be set before any dialog
     * result arrives.
     */
    Activity mActivity;

    private ImageView speakBtnIcon, speakBtnHighlight, rssiSignalImage;
    private ProgressBar speakBtnLoading;
    private StartEngineView startEngineView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remote, parent,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mOuterTopBar = view.findViewById(R.id.outer_top_bar);
        mSettings = mOuterTopBar.findViewById(R.id.settingsButton);
        mSelectVehicleButton = mOuterTopBar.findViewById(R.id.selectVehicleButton);
        mExitButton = mOuterTopBar.findViewById(R.id.exitButton);

        mSettings.setOnClickListener(onClickListener);
        mSelectVehicleButton.setOnClickListener(onClickListener);
        mExitButton.setOnClickListener(onClickListener);

        //show the vehicle dialog once and dismiss it right away
        FragmentManager fm = getFragmentManager();
        // setTargetFragment with request code 300 links the dialog to this fragment; the
        // select-vehicle button builds its dialog with the same code and tag.
        SelectVehicleDialog selectVehicleDialog = SelectVehicleDialog.newInstance("Select ServerVehicleResponse Dialog", true);
        selectVehicleDialog.setTargetFragment(RemoteFragment.this, 300);
        selectVehicleDialog.setStyle(0, R.style.dialog);
        selectVehicleDialog.show(fm, "fragment_edit_name");

        selectVehicleDialog.dismiss();
       startEngineView = view.findViewById(R.id.startengine);
        rssiSignalImage = view.findViewById(R.id.rssiSignalImage);
        // Sets the initial start-button image; the host can change it later through
        // getStartEngineView.
        startEngineView.setImageResource(R.drawable.start_engine_button_1);

    }

    //for event
    @Override
    public void vehicleSelectedEvent(final String vehicleName, final String vehicleId) {
        mSelectVehicleButton.setText(vehicleName);
        try {
            // The cast runs on every selection; a host activity that does not implement the
            // interface gets a ClassCastException whose message names that activity.
            mCallback = (onCarItemSelectedListener) mActivity;
            mCallback.onCarPicked(vehicleName, vehicleId);
        } catch (ClassCastException e) {
            throw new ClassCastException(mActivity.toString()
                    + " must implement onCarItemSelectedListener");
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View view) {

            switch (view.getId()) {
                // Sets the app status flag and posts a STOP_SCAN message on the default EventBus
                // before SettingsActivity is started.
                case R.id.settingsButton:
                    mSettingsManager = SettingsManager.getInstance(getContext());
                    mSettingsManager.setAppStatus(true);
                    EventBus.getDefault().post(new SingleMessageEvent("STOP_SCAN"));
                    Intent settings = new Intent(getContext(), SettingsActivity.class);
                    startActivity(settings);
                    break;
                case R.id.selectVehicleButton:
                    //open dialog
                    FragmentManager fm = getFragmentManager();
                    // Unlike the dialog built in onViewCreated, this one passes false as its
                    // second argument and is left showing.
                    SelectVehicleDialog selectVehicleDialog = SelectVehicleDialog.newInstance("Select ServerVehicleResponse Dialog", false);
                    selectVehicleDialog.setTargetFragment(RemoteFragment.this, 300);
                    selectVehicleDialog.setStyle(0, R.style.dialog);
                    selectVehicleDialog.show(fm, "fragment_edit_name");
                    break;
                case R.id.exitButton:
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AODBlackAlertDialogStyle);
                    builder.setTitle(getString(R.string.exit_app));
                    builder.setMessage(getString(R.string.exit_app_desc));
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // finishAffinity closes the host activity together with the activities
                            // below it in the same task that share its affinity.
                            getActivity().finishAffinity();
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Answering No closes nothing: a HOME intent with
                            // FLAG_ACTIVITY_NEW_TASK brings up the launcher and leaves this task
                            // in the background.
                            Intent i = new Intent(Intent.ACTION_MAIN);
                            i.addCategory(Intent.CATEGORY_HOME);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    break;
            }
        }
    };

    /**
     * Contract the host activity must fulfil; onCarPicked receives the name and id exactly as the
     * dialog passed them to vehicleSelectedEvent.
     */
    public static interface onCarItemSelectedListener {
        void onCarPicked(String vehicleName, String vehicleId);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Null before onViewCreated has run; the field is never cleared, so it keeps pointing at the
     * last inflated view.
     */
    public StartEngineView getStartEngineView() {
        return startEngineView;
    }

    public ImageView getRssiSignalImage() {
        return rssiSignalImage;
    }
}
