/*
 * Runs a three-step Bluetooth setup wizard inside BluetoothSetUpActivity. The steps share newName,
 * newPassword, rssi and mDeviceAddr with this fragment through the wizard library's context
 * variables. The Next and Previous buttons move between steps. When the flow completes, the
 * collected name, password and address are passed to the activity's setValuesAndFinish.
 */
package com.talralin.revotrack.views.communicationSetUp.bluetooth;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talralin.revotrack.R;

import org.codepond.wizardroid.WizardFlow;
import org.codepond.wizardroid.WizardFragment;
import org.codepond.wizardroid.persistence.ContextVariable;

public class BluetoothSetUpWizard extends WizardFragment implements View.OnClickListener {

    private static final String TAG = "BluetoothSetUpWizard";

    private Button nextButton, previousButton;

    // Context Variables
    @ContextVariable
    private String newName;
    @ContextVariable
    private String newPassword;
    @ContextVariable
    private int rssi;
    @ContextVariable
    private String mDeviceAddr;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_wizard, container, false);
        nextButton = view.findViewById(R.id.wizard_next_button);
        previousButton = view.findViewById(R.id.wizard_previous_button);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        return view;
    }

    @Override
    public WizardFlow onSetup() {
        return new WizardFlow.Builder()
                .addStep(BluetoothStep1.class)
                .addStep(BluetoothStep2.class)
                .addStep(BluetoothStep3.class)
                .create();
    }

    @Override
    public void onStepChanged() {
        super.onStepChanged();
        // After every step change, onCreateStep is called again on the new current step.
        wizard.getCurrentStep().onCreateStep();
    }

    @Override
    public void onWizardComplete() {
        super.onWizardComplete();
        Log.d(TAG,"Wizard Complete");
        BluetoothSetUpActivity activity  = (BluetoothSetUpActivity)getActivity();
        Log.d(TAG, "onWizardComplete "  + newName + " " + mDeviceAddr);
        // getActivity is cast to BluetoothSetUpActivity, so this fragment works only inside that
        // activity.
        activity.setValuesAndFinish(newPassword, newName, mDeviceAddr);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.wizard_next_button:
                // Next advances only when the current step's canGoNext returns true.
                if(wizard.getCurrentStep().canGoNext()) {
                    Log.d(TAG, wizard+"");
                    wizard.goNext();
                }
                break;
            case R.id.wizard_previous_button:
                wizard.getCurrentStep().canGoPrevious();
                wizard.goBack();
                break;
        }
        updateWizardControls();
    }

    public void goNext() {
        wizard.goNext();
    }

    public boolean isLastStep() {
        return wizard.isLastStep();
    }

    private void updateWizardControls() {

    }

    public void onBackPressed() {
        wizard.getCurrentStep().onStepDestroy();

        // Back on the first step finishes the activity. On any later step, the wizard returns to
        // step 0 and its context manager is reinitialized, instead of going back one step.
        if (wizard.isFirstStep()) {
            getActivity().finish();
        } else {
            reinitWizard();
        }
    }

    public void reinitWizard() {
        wizard.setCurrentStep(0);
        initContextManager();
    }
}
