package com.google.android.appflow;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

/**
 * File names from URLs, and content Uris for the app's own files through its FileProvider
 * (authority "<package name>.fileprovider").
 */
public final class FileHelper {

    private FileHelper() {
    }

    /**
     * The last path segment of the url, without query or fragment, e.g. "b.png" for
     * "https://host/a/b.png?x=1". Null for a null or blank url or one without a path.
     */
    public static String getFileName(Context context, String url) {
        if (url == null || url.trim().length() == 0) {
            return null;
        }
        String name = Uri.parse(url.trim()).getLastPathSegment();
        return name != null && name.length() > 0 ? name : null;
    }

    /**
     * A content Uri for the file, or null when the file is null or lies outside the provider's
     * paths.
     */
    public static Uri getUriForFile(Context context, File file) {
        if (context == null || file == null) {
            return null;
        }
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (Exception e) {
            AppServices.getInstance().getLogger().error("FileHelper", "getUriForFile failed for " + file, e);
            return null;
        }
    }

    /**
     * Lets whichever app takes the intent (or the intent a chooser wraps) read the uri: the read
     * flag goes on the intents, and a grant goes to every app that can handle it.
     */
    public static void grantUriPermission(Context context, Intent intent, Uri uri) {
        if (context == null || intent == null || uri == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (target != null) {
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            List<ResolveInfo> handlers = context.getPackageManager()
                    .queryIntentActivities(target != null ? target : intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo handler : handlers) {
                context.grantUriPermission(handler.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } catch (SecurityException e) {
            // A uri of another provider (e.g. MediaStore) cannot be granted by this app; the
            // flags above still apply.
            AppServices.getInstance().getLogger().log("FileHelper", "grantUriPermission: " + e.getMessage());
        }
    }
}
