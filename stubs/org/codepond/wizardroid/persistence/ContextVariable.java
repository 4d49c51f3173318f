// Small working replacement for WizarDroid (not served here): marks a field of a step or of the WizardFragment whose
// value the wizard carries by name from step to step and into the WizardFragment.
package org.codepond.wizardroid.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ContextVariable {
}
