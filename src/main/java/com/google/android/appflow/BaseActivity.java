package com.google.android.appflow;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evdenia.dtos.entity.App;
import com.google.android.gms.ads.AdSize;
import com.google.android.material.snackbar.Snackbar;

/**
 * Base of every screen: applies the app theme before the views are built, sets up the toolbar
 * and the optional bottom banner, shows a progress overlay, toasts and snackbars, and asks for
 * the storage permission, handing each result to the callback kept under its request code.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Callbacks waiting for a permission answer, by request code. A second request with the same
     * code replaces the earlier callback.
     */
    private final SparseArray<PermissionHelper.PermissionCallback> permissionCallbacks = new SparseArray<>();

    /** The progress overlay, added to the content view on the first showProgress call. */
    private FrameLayout progressOverlay;
    private TextView progressMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, which builds the window decor from it.
        applyTheme();
        super.onCreate(savedInstanceState);
    }

    /**
     * The app's title from the stored App, or the application label when it has none.
     */
    public String getAppName() {
        App app = AppServices.getInstance().getApp();
        if (app != null && app.getTitle() != null && app.getTitle().trim().length() > 0) {
            return app.getTitle();
        }
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    /**
     * Shown in the toolbar by setUpToolbarAndBanner and used as the tracked screen name.
     */
    public String getScreenTitle() {
        return getAppName();
    }

    /**
     * Sets the theme named by the App's theme type; an App without one gets type 15, the default.
     */
    public void applyTheme() {
        App app = AppServices.getInstance().getApp();
        Long themeType = app != null ? app.getThemeType() : null;
        setTheme(ThemeResolver.getThemeResId(themeType != null ? themeType : 15L));
    }

    /**
     * Makes the toolbar the action bar with the screen title and, except on the home screen, an
     * up arrow. A non-null banner container gets the banner (on ad screens), and a non-null
     * separator is coloured.
     */
    public void setUpToolbarAndBanner(Toolbar toolbar, LinearLayout bannerContainer, View separator, AdSize adSize) {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                boolean showUp = !(this instanceof HomeActivity);
                actionBar.setDisplayHomeAsUpEnabled(showUp);
                actionBar.setHomeButtonEnabled(showUp);
            }
        }
        setTitle(getScreenTitle());

        if (bannerContainer != null && this instanceof BaseAdActivity) {
            // showBannerAd colours the separator itself.
            ((BaseAdActivity) this).showBannerAd(bannerContainer, separator, adSize);
        } else if (separator != null) {
            setBannerAdsSeparatorColor(separator);
        }
    }

    public void showProgress() {
        showProgress(null);
    }

    /**
     * Covers the screen with a spinner and, when given, a message. The overlay takes the touches,
     * so the screen below cannot be used until hideProgress. Safe to call from any thread.
     */
    public void showProgress(String message) {
        runOnUiThread(() -> {
            if (isFinishing() || isDestroyed()) return;
            ensureProgressOverlay();
            if (progressOverlay == null) return;
            progressMessage.setText(message != null ? message : "");
            progressMessage.setVisibility(message != null && message.length() > 0 ? View.VISIBLE : View.GONE);
            progressOverlay.bringToFront();
            progressOverlay.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Hides the overlay if it is showing. Safe to call from any thread and when nothing is shown.
     */
    public void hideProgress() {
        runOnUiThread(() -> {
            if (progressOverlay != null) {
                progressOverlay.setVisibility(View.GONE);
            }
        });
    }

    private void ensureProgressOverlay() {
        if (progressOverlay != null) return;
        View content = findViewById(android.R.id.content);
        if (!(content instanceof ViewGroup)) return;

        progressOverlay = new FrameLayout(this);
        progressOverlay.setBackgroundColor(Color.argb(0x66, 0, 0, 0));
        progressOverlay.setClickable(true);
        progressOverlay.setFocusable(true);

        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        ProgressBar spinner = new ProgressBar(this);
        spinner.setIndeterminate(true);
        box.addView(spinner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressMessage = new TextView(this);
        progressMessage.setTextColor(Color.WHITE);
        progressMessage.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        progressMessage.setPadding(padding, padding, padding, padding);
        box.addView(progressMessage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressOverlay.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        ((ViewGroup) content).addView(progressOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressOverlay.setVisibility(View.GONE);
    }

    /**
     * A long toast. Safe to call from any thread.
     */
    public void showToast(String message) {
        runOnUiThread(() -> Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show());
    }

    /**
     * A long snackbar on the content view. Safe to call from any thread.
     */
    public void showMessage(String message) {
        runOnUiThread(() -> {
            View content = findViewById(android.R.id.content);
            if (content != null && message != null) {
                Snackbar.make(content, message, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The permission that lets the app write and read shared images on this Android version:
     * WRITE_EXTERNAL_STORAGE up to Android 9, READ_EXTERNAL_STORAGE up to 12L, READ_MEDIA_IMAGES
     * from 13 on.
     */
    public String getStoragePermission() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            return Manifest.permission.WRITE_EXTERNAL_STORAGE;
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            return Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        return Manifest.permission.READ_MEDIA_IMAGES;
    }

    /**
     * Asks for getStoragePermission(). If it is already granted the callback gets true at once.
     * Otherwise the rationale is shown when Android says the user should see one, the system
     * dialog is opened, and the callback gets the answer from onRequestPermissionsResult.
     */
    public void requestPermission(Activity activity, int requestCode, String rationale, PermissionHelper.PermissionCallback callback) {
        String permission = getStoragePermission();
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            if (callback != null) {
                callback.onResult(true, requestCode);
            }
            return;
        }

        // The answer arrives at the activity that asked, so the callback is kept there.
        BaseActivity receiver = activity instanceof BaseActivity ? (BaseActivity) activity : this;
        if (callback != null) {
            receiver.permissionCallbacks.put(requestCode, callback);
        }
        if (rationale != null && rationale.length() > 0
                && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            showMessage(rationale);
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.PermissionCallback callback = permissionCallbacks.get(requestCode);
        if (callback == null) return;
        permissionCallbacks.remove(requestCode);

        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        callback.onResult(granted, requestCode);
    }

    /**
     * Paints the line above the banner in the theme's primary colour.
     */
    public void setBannerAdsSeparatorColor(View separator) {
        if (separator == null) return;
        TypedValue value = new TypedValue();
        if (getTheme().resolveAttribute(R.attr.colorPrimary, value, true)) {
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                separator.setBackgroundColor(value.data);
            } else if (value.resourceId != 0) {
                separator.setBackgroundColor(ContextCompat.getColor(this, value.resourceId));
            }
        }
    }
}
