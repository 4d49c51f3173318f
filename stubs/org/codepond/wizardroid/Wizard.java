// Small working replacement for WizarDroid (not served here): moves through a WizardFlow, showing one step at a time in
// its WizardFragment, and keeps the context variables of the steps by name.
package org.codepond.wizardroid;

import org.codepond.wizardroid.persistence.ContextVariable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class Wizard {
    private final WizardFlow flow;
    private final WizardFragment host;
    final Map<String, Object> context = new HashMap<>();
    private WizardStep currentStep;
    private int position;

    Wizard(WizardFlow flow, WizardFragment host) {
        this.flow = flow;
        this.host = host;
    }

    public WizardStep getCurrentStep() {
        return currentStep;
    }

    public boolean isFirstStep() {
        return position == 0;
    }

    public boolean isLastStep() {
        return position == flow.steps.size() - 1;
    }

    public void goNext() {
        leave(WizardStep.EXIT_NEXT);
        if (isLastStep()) {
            load(host);
            host.onWizardComplete();
        } else {
            setCurrentStep(position + 1);
        }
    }

    public void goBack() {
        if (isFirstStep()) return;
        leave(WizardStep.EXIT_PREVIOUS);
        setCurrentStep(position - 1);
    }

    public void setCurrentStep(int stepPosition) {
        try {
            WizardStep step = flow.steps.get(stepPosition).getDeclaredConstructor().newInstance();
            load(step);
            position = stepPosition;
            currentStep = step;
            host.showStep(step);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create step " + stepPosition, e);
        }
    }

    private void leave(int exitCode) {
        if (currentStep == null) return;
        currentStep.onExit(exitCode);
        save(currentStep);
    }

    void save(Object owner) {
        for (Field field : fields(owner)) {
            try {
                context.put(field.getName(), field.get(owner));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    void load(Object owner) {
        for (Field field : fields(owner)) {
            Object value = context.get(field.getName());
            if (value == null && field.getType().isPrimitive()) continue;
            if (!context.containsKey(field.getName())) continue;
            try {
                field.set(owner, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static java.util.List<Field> fields(Object owner) {
        java.util.List<Field> result = new java.util.ArrayList<>();
        for (Class<?> c = owner.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(ContextVariable.class) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    result.add(field);
                }
            }
        }
        return result;
    }
}
