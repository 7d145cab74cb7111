package com.google.android.appflow;

import androidx.fragment.app.DialogFragment;

/**
 * Button clicks of a DialogHelper dialog; each gets the dialog fragment. The dialog closes after
 * any click. A dialog has no neutral button unless one is labelled, so onNeutral only closes it
 * unless overridden.
 */
public interface DialogListener {
    void onPositive(DialogFragment dialog);

    void onNegative(DialogFragment dialog);

    default void onNeutral(DialogFragment dialog) {
        dialog.dismiss();
    }
}
