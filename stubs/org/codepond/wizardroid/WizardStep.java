// Small working replacement for WizarDroid (not served here): one page of a wizard.
package org.codepond.wizardroid;

import androidx.fragment.app.Fragment;

public abstract class WizardStep extends Fragment {
    public static final int EXIT_NEXT = 0;
    public static final int EXIT_PREVIOUS = 1;

    /** Called when the wizard leaves this step, with the direction it leaves in. */
    public void onExit(int exitCode) {
    }

    public void onCreateStep() {
    }

    public void onStepDestroy() {
    }

    public boolean canGoNext() {
        return true;
    }

    public boolean canGoPrevious() {
        return true;
    }
}
