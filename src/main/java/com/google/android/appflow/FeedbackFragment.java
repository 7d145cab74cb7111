/*
 * Builds a feedback screen in code: a text box and a send button. The button opens an email
 * chooser addressed to support. The subject is the subject prefix followed by the app name, and
 * the body is the support email header, a blank line, then the typed text.
 */
package com.google.android.appflow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

/**
 * A feedback form: the text goes by email to support, below the support email header.
 */
public class FeedbackFragment extends Fragment {

    public static FeedbackFragment newInstance(Bundle args) {
        FeedbackFragment fragment = new FeedbackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This context is also used by the click listener to build the email header.
        Context context = requireContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText text = new EditText(context);
        text.setHint(R.string.feedback_hint);
        text.setMinLines(6);
        // Top gravity keeps typed text at the top of the six-line box instead of centred.
        text.setGravity(Gravity.TOP);
        Button send = new Button(context);
        send.setText(R.string.feedback_send);
        send.setOnClickListener(v -> {
            // ACTION_SENDTO with a mailto Uri offers only email apps in the chooser.
            Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@brightleaf.example"));
            email.putExtra(Intent.EXTRA_SUBJECT, getString(StringResources.emailSubjectPrefix) + getString(R.string.app_name));
            email.putExtra(Intent.EXTRA_TEXT, AppServices.getInstance().getImageShareHelper().getSupportEmailHeader(context) + "\n\n" + text.getText());
            // The chooser lists the email apps every time, under its title.
            startActivity(Intent.createChooser(email, getString(StringResources.sendEmailChooser)));
        });
        root.addView(text);
        root.addView(send);
        return root;
    }
}
