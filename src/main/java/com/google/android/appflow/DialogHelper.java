package com.google.android.appflow;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A confirm dialog kept as a DialogFragment, so it follows the activity's lifecycle. A positive
 * button whose text is null is not shown; a null negative text is labelled "Close". Each shown
 * button calls the listener with the fragment.
 */
public class DialogHelper extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";

    /** Not kept across recreation: a recreated dialog's buttons only close it. */
    private DialogListener listener;

    public DialogHelper() {
    }

    /**
     * Shows the dialog on the activity unless it is finishing or its state is already saved.
     */
    public static void showConfirmDialog(BaseActivity activity, String title, String message, String positive, String negative, DialogListener listener) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()
                || activity.getSupportFragmentManager().isStateSaved()) {
            return;
        }
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_POSITIVE, positive);
        args.putString(ARG_NEGATIVE, negative);
        DialogHelper dialog = new DialogHelper();
        dialog.setArguments(args);
        dialog.listener = listener;
        dialog.show(activity.getSupportFragmentManager(), "DialogHelper");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        String title = args.getString(ARG_TITLE);
        if (title != null) {
            builder.setTitle(title);
        }
        String message = args.getString(ARG_MESSAGE);
        if (message != null) {
            builder.setMessage(message);
        }
        String positive = args.getString(ARG_POSITIVE);
        if (positive != null) {
            builder.setPositiveButton(positive, (DialogInterface d, int which) -> {
                if (listener != null) listener.onPositive(this);
            });
        }
        builder.setNegativeButton(args.getString(ARG_NEGATIVE, getString(R.string.dialog_close)), (DialogInterface d, int which) -> {
            if (listener != null) listener.onNegative(this);
        });
        return builder.create();
    }
}
