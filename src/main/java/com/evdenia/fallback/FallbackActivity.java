package com.evdenia.fallback;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.appflow.FragmentFactory;
import com.google.android.appflow.R;

/**
 * Shown in place of the app when its copy could not be verified (the licence/integrity verdict
 * refused it): a message asking the user to install the app from the store, and nothing else.
 */
public class FallbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_AppCompat_DayNight_DarkActionBar);
        super.onCreate(savedInstanceState);
        int reason = getIntent().getIntExtra(FragmentFactory.BUNDLE_KEY_FALLBACK_REASON, 0);
        Log.i("FallbackActivity", "Fallback screen shown, reason=" + reason);

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setPadding(padding, padding, padding, padding);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        message.setText(R.string.fallback_message);
        setContentView(message);
        setTitle(R.string.app_name);
    }
}
