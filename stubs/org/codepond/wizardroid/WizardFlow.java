// Small working replacement for WizarDroid (not served here): the ordered step classes of a wizard.
package org.codepond.wizardroid;

import java.util.ArrayList;
import java.util.List;

public class WizardFlow {
    final List<Class<? extends WizardStep>> steps;

    private WizardFlow(List<Class<? extends WizardStep>> steps) {
        this.steps = steps;
    }

    public static class Builder {
        private final List<Class<? extends WizardStep>> steps = new ArrayList<>();

        public Builder addStep(Class<? extends WizardStep> step) {
            steps.add(step);
            return this;
        }

        public WizardFlow create() {
            return new WizardFlow(steps);
        }
    }
}
