// Small working replacement for WizarDroid (not served here): a Fragment that hosts a Wizard. Its view must hold a
// container with the id named "step_container"; each step is shown there, onStepChanged runs once the
// new step's view exists, and onWizardComplete runs after the last step.
package org.codepond.wizardroid;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public abstract class WizardFragment extends Fragment {
    protected Wizard wizard;

    public abstract WizardFlow onSetup();

    public void onStepChanged() {
    }

    public void onWizardComplete() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getChildFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle state) {
                if (wizard != null && f == wizard.getCurrentStep()) onStepChanged();
            }
        }, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wizard = new Wizard(onSetup(), this);
        initContextManager();
        wizard.setCurrentStep(0);
    }

    /** Starts an empty context: the values the steps carried so far are dropped. */
    protected void initContextManager() {
        wizard.context.clear();
    }

    void showStep(WizardStep step) {
        int container = getResources().getIdentifier("step_container", "id", requireContext().getPackageName());
        getChildFragmentManager().beginTransaction().replace(container, step).commitNow();
    }
}
