/*
 * Home screen base class. On creation it checks for an app update, may ask the user for a review,
 * fetches and activates remote config, and preloads an interstitial ad. Updates use Play's in-app
 * update manager when the app was installed from the store; otherwise, or if that setup throws,
 * useFallbackFlow is set and AppUpdateFallback does the check, and the same flag later stops the
 * Play update query in onStart. The install-state listener built in onCreate shows download
 * progress and then a snackbar whose RESTART action completes the update. Reviews are requested
 * from the fifth launch on, either through Play's review API or, in fallback mode, through a
 * confirm dialog.
 */
package com.google.android.appflow;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public abstract class HomeActivity extends BaseAdActivity
{
    /**
     * Shared by the update and review paths and never reset in this class. Because
     * checkInAppUpdate runs before requestAppReview in onCreate, a true value set by the update
     * check also sends the review path into its dialog branch.
     */
    boolean useFallbackFlow = false;
    /**
     * Created in checkInAppUpdate for store installs, or lazily in onStart if it is still null and
     * the fallback flag is unset.
     */
    AppUpdateManager appUpdateManager;
    InstallStateUpdatedListener updateListener;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code that both onAppUpdateResult and startUpdateFlow pass to
        // startUpdateFlowForResult.
        if(requestCode == 1001) //UPDATE_REQ_CODE
        {
            try {
                if (resultCode != RESULT_OK) {
                    AppServices.getInstance().getLogger().log("BaseHomeActivity", "Update flow failed! Result code: " + resultCode);
                } else {
                    // After a successful flow the install listener is unregistered. updateListener
                    // is set on every checkInAppUpdate call, but appUpdateManager can still be
                    // null for non-store installs, so both are checked.
                    if (appUpdateManager != null && updateListener != null)
                        appUpdateManager.unregisterListener(updateListener);
                }
            }
            catch (Exception e){
                AppServices.getInstance().getLogger().log("BaseHomeActivity", "in app update onActivityResult exception:" + e.getCause());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // While a flexible update downloads this shows a progress message; once the status is
        // DOWNLOADED it offers the restart snackbar and hides the progress.
        InstallStateUpdatedListener listener = state -> {
            if (state.installStatus() == InstallStatus.DOWNLOADING)
                showProgress(getString(StringResources.updateDownloading));
            else if (state.installStatus() == InstallStatus.DOWNLOADED){
                showUpdateCompleteSnackbar();
                hideProgress();
            }
        };

        // Each startup step has its own try block, so an exception in one step still lets the
        // later steps and the interstitial load run.
        try{
            checkInAppUpdate(this, listener);
        }
        catch (Exception e){
            AppServices.getInstance().getLogger().log("BaseHomeActivity", "checkInAppUpdate excepton::" + e.getCause());
        }

        try {
            requestAppReview(HomeActivity.this);
        } catch (Exception e) {
            AppServices.getInstance().getLogger().log("BaseHomeActivity", "requestAppReview excepton::" + e.getCause());
        }

        try {
            AppServices.getInstance().getTracker().getRemoteConfig(this).fetchAndActivate().addOnCompleteListener(HomeActivity.this, new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    if (task.isSuccessful()) {
                        // The task result is cast to Boolean and only logged; no other code here
                        // reads it.
                        boolean updated = (Boolean) task.getResult();
                        AppServices.getInstance().getLogger().log("BaseHomeActivity", "Config params updated: " + updated);
                    } else {
                        AppServices.getInstance().getLogger().log("BaseHomeActivity", "Config params Fetch failed");
                    }
                }
            });
        }
        catch(Exception ex){
            AppServices.getInstance().getLogger().log("BaseHomeActivity", "Config params Exception: " + ex.getMessage());
        }

        AppServices.getInstance().getAdManager().loadInterstitial(HomeActivity.this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Runs on every start, including the first one right after onCreate, so a flexible
            // update that finished downloading or an immediate update left in progress is picked
            // up again.
            if(!useFallbackFlow) {
                if (appUpdateManager == null)
                    appUpdateManager = AppUpdateManagerFactory.create(HomeActivity.this);
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(HomeActivity.this::onAppUpdateResult);
            }
        }
        catch (Exception e){
            AppServices.getInstance().getLogger().log("BaseHomeActivity", "in app update onResume exception:" + e.getCause());
        }
    }

    private void onAppUpdateResult(AppUpdateInfo appUpdateInfo){
        // A completed flexible download gets the restart snackbar again, and an immediate update
        // that is already in progress is resumed with the same request code.
        if(appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED)
            showUpdateCompleteSnackbar();
        else if(appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            try{
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE,
                        HomeActivity.this, 1001); //UPDATE_REQ_CODE
            }
            catch (IntentSender.SendIntentException e){
                AppServices.getInstance().getLogger().log("BaseHomeActivity", "[2]In-App Update Issue" + e.getMessage());
            }
        }
    }

    private void onRestartClicked(View view){
        // Installs the downloaded update. The snackbar that calls this is only shown from
        // callbacks of the update manager, so appUpdateManager has been set by then.
        appUpdateManager.completeUpdate();
    }

    private void checkInAppUpdate(BaseAdActivity activity, InstallStateUpdatedListener listener) {
        this.updateListener = listener;

        try {
            // Only store installs use Play's update manager; other installs, and any exception
            // thrown during setup, switch to the fallback checker below.
            boolean isInstalledFromStore = AppServices.getInstance().getAppFlowHelper().isInstalledFromStore(activity);
            if(isInstalledFromStore) {
                appUpdateManager = AppUpdateManagerFactory.create(activity);
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener((AppUpdateInfo appUpdateInfo) -> {
                    if(appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                        int type;
                        // IMMEDIATE is chosen whenever it is allowed. FLEXIBLE is used only when
                        // the installed version is at least 10 days stale: 12 days qualifies,
                        // while 9 days or an unknown (null) staleness returns without starting any
                        // flow.
                        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
                        {
                            type = AppUpdateType.IMMEDIATE;
                            AppServices.getInstance().getLogger().log("BaseHomeActivity", "UPDATE_AVAILABLE->IMMEDIATE");
                        }
                        else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) && appUpdateInfo.clientVersionStalenessDays() != null
                                && appUpdateInfo.clientVersionStalenessDays() >= 10)
                        {
                            type = AppUpdateType.FLEXIBLE;
                            AppServices.getInstance().getLogger().log("BaseHomeActivity", "UPDATE_AVAILABLE->FLEXIBLE");

                            /* Before starting an update, register a listener for updates. When
                             * status updates are available, we ask the user to complete it.
                             */
                            if (listener != null)
                                appUpdateManager.registerListener(listener);
                        }
                        else
                            return;

                        startUpdateFlow(activity, appUpdateManager, appUpdateInfo, type);
                    }
                });

            }
            else
                useFallbackFlow = true;
        }
        catch (Exception ex){
            useFallbackFlow = true;
        }

        if(useFallbackFlow){
            // The fallback checker receives the version name stored in preferences under
            // PREFKEY_APP_VERSION_NAME.
            String appVersionName = AppServices.getInstance().getImageShareHelper().getStringPref(activity, "PREFKEY_APP_VERSION_NAME");
            AppUpdateFallback fallbackManager = new AppUpdateFallback(activity, AppServices.getInstance(), appVersionName);
            fallbackManager.checkForUpdate(activity);
        }
    }

    private static void onReviewFlowSuccess(Task task){
        AppServices.getInstance().getLogger().log("BaseHomeActivity", "InAppReview flow success");
    }

    private void requestReviewFlow(ReviewManager manager, BaseAdActivity activity, Task task){
        if(task.isSuccessful()){
            // Launching the flow needs the ReviewInfo produced by the request task; completion is
            // only logged, whatever the user did.
            Task flow = manager.launchReviewFlow(activity, (ReviewInfo) task.getResult());
            flow.addOnCompleteListener(HomeActivity::onReviewFlowSuccess);
            flow.addOnFailureListener(new ReviewFlowListener(HomeActivity.this));
        }
        else {
            AppServices.getInstance().getLogger().log("BaseHomeActivity", "InAppReview task error:" + task.getException().getCause());
        }
    }

    private void requestAppReview(BaseAdActivity activity) {
        // The value read here is the count from before this launch; the value stored below is one
        // higher.
        int counter = AppServices.getInstance().getImageShareHelper().getIntPref(activity, "LAUNCH_COUNTER");
        AppServices.getInstance().getLogger().log("BaseHomeActivity", "LaunchCounter for App Review::"  + counter);

        //Increase the counter on every launch, so counter%5 below keeps coming round
        AppServices.getInstance().getImageShareHelper().putStringPref(activity, "LAUNCH_COUNTER", String.valueOf(counter + 1));
        // The first four launches (counter 0 to 3) stop here; from counter 4 onward every launch
        // reaches the review logic.
        if(counter < 4) {
            return;
        }

        //Check the task Success or Failure, in case of success launch the In-App flow
        try {
            boolean isInstalledFromStore = AppServices.getInstance().getAppFlowHelper().isInstalledFromStore(activity);
            if(isInstalledFromStore) {
                final ReviewManager manager = ReviewManagerFactory.create(HomeActivity.this);
                Task request = manager.requestReviewFlow();
                request.addOnCompleteListener(task -> requestReviewFlow(manager, activity, task)).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        AppServices.getInstance().getLogger().log("BaseHomeActivity", "InAppReview request onFailure Exception:" + e.getCause());
                    }
                });
            }
            else
                useFallbackFlow = true;
        }
        catch (Exception ex){
            useFallbackFlow = true;
        }

        if(useFallbackFlow) {
            //If the task fails or some exception, launch the customize flow
            int shouldShowReviewDialog = AppServices.getInstance().getImageShareHelper().getIntPref(activity, "SHOW_APP_REVIEW_DIALOG");
            // The fallback dialog appears only on launches whose earlier count is a multiple of 5
            // (5, 10, 15 and so on), and only while the SHOW_APP_REVIEW_DIALOG preference reads
            // -1.
            if(counter%5 == 0 && shouldShowReviewDialog == -1) {
                DialogHelper.showConfirmDialog(activity, activity.getResources().getString(StringResources.reviewDialogTitle),
                        getString(StringResources.reviewDialogMessage),
                        getString(StringResources.reviewDialogButton),
                        null,
                        new DialogListener() {
                            @Override
                            public void onPositive(DialogFragment dialog) {
                                FragmentFactory.getInstance().openStorePage(activity, "com.example.engineersdaygreetingquotes");
                                // Remember in SharedPref that the review dialog should not be shown again
                                AppServices.getInstance().getImageShareHelper().putStringPref(activity, "SHOW_APP_REVIEW_DIALOG", String.valueOf(1));
                            }
                            @Override
                            public void onNegative(DialogFragment dialog) {

                            }
                            @Override
                            public void onNeutral(DialogFragment dialog) {
                                dialog.dismiss();
                            }
                        });
            }
        }
    }

    private void startUpdateFlow(BaseAdActivity activity, AppUpdateManager appUpdateManager, AppUpdateInfo appUpdateInfo, int updateType){
        // Returns without starting any flow when the offered version code is 1 or lower.
        if(appUpdateInfo.availableVersionCode() <= 1)
            return;

        try{
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateType, activity, 1001); //UPDATE_REQ_CODE
        }
        catch (IntentSender.SendIntentException e){
            AppServices.getInstance().getLogger().log("BaseHomeActivity", "in app update requestAppUpdate exception:" + e.getCause());
        }
    }

    private void showUpdateCompleteSnackbar(){
        try {
            // LENGTH_INDEFINITE keeps the snackbar on screen until the user acts, because the
            // update is installed only through its RESTART action; any exception while building or
            // showing it is logged.
            Snackbar snackbar = Snackbar.make(findViewById(IdResources.snackbarAnchor), StringResources.updateDownloaded, Snackbar.LENGTH_INDEFINITE);

            snackbar.setAction("RESTART", new View.OnClickListener(){
                public void onClick(View view) { onRestartClicked(view); }
            });
            snackbar.setActionTextColor(getResources().getColor(ColorResources.snackbarAction));
            snackbar.show();
        }
        catch (Exception ex){
            AppServices.getInstance().getLogger().log("BaseHomeActivity", "in app update popupSnackbarForCompleteUpdate exception:" + ex.getCause());
        }
    }

    /**
     * For subclasses: shows the banner first and then logs the screen view, so both happen in one
     * call.
     */
    public void showBannerAdAndTrack(LinearLayout bannerLayout, View bannerSeparator, AdSize adSize){
        showBannerAd(bannerLayout, bannerSeparator, adSize);
        trackScreenView();
    }
}
