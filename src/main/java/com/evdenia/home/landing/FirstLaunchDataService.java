package com.evdenia.home.landing;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.google.android.appflow.AppServices;
import com.google.android.appflow.LoadingCallback;
import com.google.android.appflow.NetworkModule;
import com.google.android.appflow.ResultCode;

/**
 * Background start-up work queued by MainActivity on a fresh start: fetches the app's start-up
 * data (update date, premium package, popup-ad threshold) and the latest version name (which
 * HomeActivity's update offer reads), and refreshes the backend domain from the apps config. The
 * requests are asynchronous and are started on the main thread, where NetworkModule may show its
 * offline toast.
 */
public class FirstLaunchDataService extends JobIntentService {

    static final int JOB_ID = 1101;

    private static final String TAG = "FirstLaunchDataService";

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, FirstLaunchDataService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        new Handler(Looper.getMainLooper()).post(() -> {
            NetworkModule networkModule = AppServices.getInstance().getNetworkModule();
            networkModule.fetchAppStartupData(new LoadingCallback() {
                @Override
                public void onLoadingStarted() {
                    AppServices.getInstance().getLogger().log(TAG, "fetchAppStartupData started");
                }

                @Override
                public void onLoadingFinished(boolean success, Object value, String message, ResultCode code) {
                    AppServices.getInstance().getLogger().log(TAG, "fetchAppStartupData finished: success=" + success + ", code=" + code);
                }
            });
            networkModule.fetchPropValue("app_version_name", new LoadingCallback() {
                @Override
                public void onLoadingStarted() {
                }

                @Override
                public void onLoadingFinished(boolean success, Object value, String message, ResultCode code) {
                    if (success) {
                        AppServices.getInstance().getImageShareHelper().putStringPref(getApplicationContext(), "PREFKEY_APP_VERSION_NAME", (String) value);
                    }
                }
            });
            networkModule.updateTzAppsConfig();
        });
    }
}
