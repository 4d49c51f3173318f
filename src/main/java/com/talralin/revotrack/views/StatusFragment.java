/*
 * Shows the latest vehicle status on a status screen. The fragment subscribes to the default
 * EventBus from onCreate to onDestroy. Once the views are bound, each StatusEvent sets the speed,
 * voltage and temperature texts and the car, key, lock, door, trunk and alarm images. The last
 * event is kept so onResume can repaint it, and reset clears both the display and that stored
 * event. The back button moves the activity's pager to page 1.
 */
package com.talralin.revotrack.views;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talralin.revotrack.R;
import com.talralin.revotrack.data.StatusEvent;
import com.google.firebase.crash.FirebaseCrash;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class StatusFragment extends Fragment {

    private static final String TAG = "StatusFragment";
    private TextView speedText, temperatureText, voltageText;
    private ImageView keyOnImage, carImage, lockImage, doorImage, trunkImage,alarmTriggerImage;
    /**
     * Holds the most recent event, including one that arrived before the views were bound;
     * onResume replays it and reset sets it back to null.
     */
    private StatusEvent mLastStatusEvent;
    public StatusFragment() {
        Log.d(TAG, "StatusFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy rather than following the view, so events keep
        // arriving while the fragment is stopped or its view is being recreated.
        EventBus.getDefault().register(this);
        Log.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_status, container, false);
        Log.d(TAG, "onCreateView");
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These fields stay null until this runs; onStatusEvent, reset and the getters all read
        // them.
        ImageButton buttonBack = view.findViewById(R.id.backButton);
        speedText = view.findViewById(R.id.speedTextView);
        voltageText = view.findViewById(R.id.voltageTextView);
        temperatureText = view.findViewById(R.id.temperatureTextView);
        keyOnImage = view.findViewById(R.id.keyOnImage);
        carImage = view.findViewById(R.id.carImage);
        lockImage = view.findViewById(R.id.lockImage);
        doorImage = view.findViewById(R.id.doorImage);
        trunkImage = view.findViewById(R.id.trunkImage);
        alarmTriggerImage = view.findViewById(R.id.alarmTrigger);

        buttonBack.setOnClickListener(onClickListener);
    }
    /**
     * Only the back button is wired to this listener. The cast assumes the host activity is
     * MainActivity.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.backButton:
                    ((MainActivity) getActivity()).getViewPager().setCurrentItem(1);
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        Log.d(TAG,"Status Fragment onResume");
        super.onResume();
        // Replays the stored event, so a status that arrived before the views were bound is shown
        // once the fragment resumes.
        if (mLastStatusEvent != null) {
            onStatusEvent(mLastStatusEvent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Log.d(TAG,"Status Fragment onDestroy");
    }

    @Subscribe
    public void onStatusEvent(StatusEvent statusEvent) {
        mLastStatusEvent = statusEvent;
        Log.d(TAG, "onStatusEvent" + statusEvent.getTemperature());
        // An event before onViewCreated is kept and shown by onResume.
        if (temperatureText == null) return;
        // Each value is shown with its unit appended by string concatenation; for example, a speed
        // of 40 gives "40 km/h".
        this.temperatureText.setText(statusEvent.getTemperature() + "℃");
        this.voltageText.setText(statusEvent.getVoltage() + "V");
        this.speedText.setText(statusEvent.getSpeed() + " km/h");

        // INVISIBLE rather than GONE keeps the alarm icon's space in the layout, so the other
        // views do not shift when it toggles.
        if(statusEvent.getAlarm()){
            alarmTriggerImage.setVisibility(View.VISIBLE);
        }
        else{
            alarmTriggerImage.setVisibility(View.INVISIBLE);
        }

        // The door-and-trunk case is tested first so that it wins when both are open. With neither
        // open, the plain glowing car is shown.
        if (statusEvent.getDoor() && statusEvent.getTrunk()) {
            this.carImage.setImageResource(R.drawable.car_trunk_door_open);
        } else if (statusEvent.getDoor()) {
            this.carImage.setImageResource(R.drawable.car_door_open);
        } else if (statusEvent.getTrunk()) {
            this.carImage.setImageResource(R.drawable.car_trunk_open);
        } else {
            this.carImage.setImageResource(R.drawable.car_blue_glow);
        }

        if (statusEvent.getKeyon()) {
            this.keyOnImage.setImageResource(R.drawable.key_on);
        } else {
            this.keyOnImage.setImageResource(R.drawable.key_off);
        }


        // Red marks an open door or trunk here, but for the lock below the red icon marks the
        // unlocked state.
        if (statusEvent.getDoor()) {
            doorImage.setImageResource(R.drawable.door_open_icon_red);
        } else {
            doorImage.setImageResource(R.drawable.door_open_icon);

        }

        if (statusEvent.getLock()) {
            lockImage.setImageResource(R.drawable.locked_icon);
        } else {
            lockImage.setImageResource(R.drawable.locked_icon_red);

        }

        if (statusEvent.getTrunk()) {
            trunkImage.setImageResource(R.drawable.trunk_open_icon_red);

        } else {
            trunkImage.setImageResource(R.drawable.trunk_open_icon);
        }
    }


    public TextView getSpeedText() {
        return speedText;
    }

    public TextView getTemperatureText() {
        return temperatureText;
    }

    public TextView getVoltageText() {
        return voltageText;
    }

    public ImageView getKeyOnImage() {
        return keyOnImage;
    }

    public ImageView getCarImage() {
        return carImage;
    }

    public ImageView getLockImage() {
        return lockImage;
    }

    public ImageView getDoorImage() {
        return doorImage;
    }

    public ImageView getTrunkImage() {
        return trunkImage;
    }

    /**
     * Puts every field back to placeholder text and neutral icons, using the _normal icon variants
     * that onStatusEvent never sets. If an exception occurs, for example when the views are not
     * yet bound, it is reported to FirebaseCrash instead of being thrown.
     */
    public void reset(){
        try {
            speedText.setText("- km/h");
            voltageText.setText("--.-V");
            temperatureText.setText("-- ℃");
            keyOnImage.setImageResource(R.drawable.key_off);
            carImage.setImageResource(R.drawable.car_blue_glow);
            lockImage.setImageResource(R.drawable.locked_icon_normal);
            doorImage.setImageResource(R.drawable.door_open_icon_normal);
            trunkImage.setImageResource(R.drawable.trunk_open_icon_normal);
            alarmTriggerImage.setVisibility(View.INVISIBLE);
        }
        catch(Exception e){
            FirebaseCrash.report(new Exception("statusFrag Reset Ex : "+e));
        }
        // Cleared after the try block whether or not it succeeded, so onResume cannot repaint
        // stale data after a reset.
        mLastStatusEvent = null;
    }


    /**
     * Only delegates to the superclass; the EventBus subscription is left in place until
     * onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();
    }
}
