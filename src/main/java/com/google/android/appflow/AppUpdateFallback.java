package com.google.android.appflow;

import android.content.pm.PackageInfo;

import androidx.fragment.app.DialogFragment;

/**
 * Update check for installs that did not come from the Play Store, where the in-app update API
 * does not work: when the stored latest version name is newer than the installed one, a dialog
 * offers to open the app's store page.
 */
public class AppUpdateFallback {

    private final BaseAdActivity activity;
    private final AppServices services;
    private final String storedVersionName;

    public AppUpdateFallback(BaseAdActivity activity, AppServices services, String storedVersionName) {
        this.activity = activity;
        this.services = services;
        this.storedVersionName = storedVersionName;
    }

    /**
     * Does nothing when no version name is stored, when the installed name cannot be read, or
     * when the stored one is not newer.
     */
    public void checkForUpdate(BaseAdActivity activity) {
        String installedVersionName = getInstalledVersionName(activity);
        services.getLogger().log("AppUpdateFallback", "installed=" + installedVersionName + ", latest=" + storedVersionName);
        if (storedVersionName == null || storedVersionName.trim().length() == 0 || installedVersionName == null) {
            return;
        }
        if (compareVersions(storedVersionName.trim(), installedVersionName.trim()) <= 0) {
            return;
        }
        DialogHelper.showConfirmDialog(activity,
                activity.getString(R.string.update_title),
                activity.getString(R.string.update_message, storedVersionName.trim(), installedVersionName),
                activity.getString(R.string.update_button),
                activity.getString(R.string.update_later),
                new DialogListener() {
                    @Override
                    public void onPositive(DialogFragment dialog) {
                        FragmentFactory.getInstance().openStorePage(activity, activity.getPackageName());
                    }

                    @Override
                    public void onNegative(DialogFragment dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private String getInstalledVersionName(BaseAdActivity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            services.getLogger().log("AppUpdateFallback", "versionName not readable: " + e.getMessage());
            return null;
        }
    }

    /**
     * Compares dotted version names number by number ("1.0.10" is newer than "1.0.9"; a missing
     * part counts as 0). Names without any number are only told apart by being different.
     */
    static int compareVersions(String a, String b) {
        String[] pa = a.replaceAll("^[^0-9]+", "").split("[^0-9]+");
        String[] pb = b.replaceAll("^[^0-9]+", "").split("[^0-9]+");
        boolean aHasNumber = pa.length > 0 && pa[0].length() > 0;
        boolean bHasNumber = pb.length > 0 && pb[0].length() > 0;
        if (!aHasNumber || !bHasNumber) {
            return a.equals(b) ? 0 : 1;
        }
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length && pa[i].length() > 0 ? parse(pa[i]) : 0;
            long y = i < pb.length && pb[i].length() > 0 ? parse(pb[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static long parse(String digits) {
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }
}
