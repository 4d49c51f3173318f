/*
 * Every variant ends in createSimpleOkListenerDialog, so all dialogs here share one shape: a
 * title, a message and a single neutral OK button.
 */
package com.talralin.revotrack.utility;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds the app's simple dialogs. Each is returned unshown; the caller shows it.
 */
public class DialogFactory {

    public static Dialog createGenericErrorDialog(Context context, String message) {
        return createSimpleOkErrorDialog(context, "Error", message);
    }

    public static Dialog createSimpleOkErrorDialog(Context context, String title, String message) {
        // With a null listener, the OK button still closes the dialog, because AlertDialog buttons
        // dismiss it after a click.
        return createSimpleOkListenerDialog(context, title, message, null);
    }

    public static Dialog createSimpleOkErrorDialog(Context context, int titleResource, int messageResource) {
        // The resource ids are resolved to strings through the given context before the dialog is
        // built.
        return createSimpleOkErrorDialog(context, context.getString(titleResource), context.getString(messageResource));
    }

    public static Dialog createSimpleOkListenerDialog(Context context, String title, String message,
                                                      DialogInterface.OnClickListener listener) {
        // The neutral button uses the platform's localized OK label, and a listener, if one is
        // given, gets the click.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, listener)
                .create();
    }
}
