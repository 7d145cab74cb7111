/*
 * Gathers the app's image, storage and preference helpers: it captures views into bitmaps, loads
 * or downloads images, writes bitmaps to files through background tasks and hands the results to
 * the share flow. Downloaded images are kept in a per-app folder under the files directory from
 * getAppRootDirectory, where getCachedFile derives each file name from its url, so a later request
 * can reuse a file whose size checks out. The share, download-to-file and content-uri paths first
 * check the activity's storage permission; if it is missing, they request it and call the same
 * method again on a grant. Preferences are stored as strings in one SharedPreferences instance
 * that getPreferences opens once and keeps in a field. Several methods reach this class through
 * AppServices rather than this, so those steps run on the registered instance.
 */
package com.google.android.appflow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.PixelCopy;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evdenia.dtos.models.ShareActivityPayloadDto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Headers;

public class ImageShareHelper {

    /**
     * Filled on the first getPreferences call and reused afterwards, so the Context passed on that
     * first call is the one that opens the file.
     */
    private SharedPreferences preferences;
    private final String logTag = getClass().getSimpleName();
    Context context;

    public ImageShareHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns false only when deleting the app root folder, starting the Glide thread or clearing
     * the favorites store throws; a delete() that returns false is only logged. Afterwards the
     * cache directory is removed recursively, and any error there still leaves the result true.
     */
    public boolean clearCache(Context context) {
        try {
            if (!getAppRootDirectory(context).delete()) {
                AppServices.getInstance().getLogger().log(logTag, "Error in delete(): deleteAllCachedFiles()");
            }
            // Glide requires clearDiskCache to run off the main thread, so it gets its own thread
            // and clearCache returns without waiting for it to finish.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    com.bumptech.glide.Glide.get(context).clearDiskCache();
                }
            }).start();
            AppServices.getInstance().getFavoritesStore().clearAll();
        } catch (Exception e) {
            return false;
        }
        try {
            deleteRecursively(context.getCacheDir());
        } catch (Exception e) {
            // cleaning the cache directory is best effort
        }
        return true;
    }

    /**
     * Works depth-first, deleting every child before its directory, and stops at the first child
     * that can't be deleted, returning false and leaving the remaining entries in place. A null
     * path, or one that is neither a directory nor a file (for example one that doesn't exist),
     * returns false.
     */
    public boolean deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                if (!deleteRecursively(new File(fileOrDirectory, children[i]))) {
                    return false;
                }
            }
            return fileOrDirectory.delete();
        } else if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        }
        return false;
    }

    public void putStringPref(Context context, String key, String value) {
        if (context != null && key != null && value != null) {
            // commit() writes synchronously, so the value is on disk when the call returns; a null
            // context, key or value makes the whole call a no-op.
            getPreferences(context).edit().putString(key, value).commit();
        }
    }

    public String getStringPref(Context context, String key) {
        if (context != null && key != null) {
            return getPreferences(context).getString(key, null);
        }
        return null;
    }

    /**
     * Numbers and booleans are all stored as strings; a null argument, a missing key or text that
     * doesn't parse gives -1, e.g. "12a" returns -1 while "12" returns 12.
     */
    public int getIntPref(Context context, String key) {
        if (context != null && key != null) {
            String str = getPreferences(context).getString(key, null);
            if (str != null) {
                try {
                    return Integer.parseInt(str);
                } catch (Exception e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * Same string-backed read as getIntPref, but the fallback for a missing or unparsable value is
     * 0L instead of -1.
     */
    public long getLongPref(Context context, String key) {
        if (context != null && key != null) {
            String str = getPreferences(context).getString(key, null);
            if (str != null) {
                try {
                    return Long.parseLong(str);
                } catch (Exception e) {
                    return 0L;
                }
            }
        }
        return 0L;
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any letter case, so "yes", "1" or a missing
     * key all give false.
     */
    public boolean getBooleanPref(Context context, String key) {
        if (context != null && key != null) {
            String str = getPreferences(context).getString(key, null);
            if (str != null) {
                try {
                    return Boolean.parseBoolean(str);
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }


    /**
     * Opens the private preferences file only once; later calls ignore their context argument and
     * return the cached instance.
     */
    public SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("Engineers Day Greeting Quotes", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Computes the id on first use and stores it under "DEVICE_ID", so later calls return the
     * stored value even if the build properties change. The read and write go through the
     * AppServices instance, which opens the same preferences file name, so the stored value is
     * found again.
     */
    public String getDeviceId(Context context) {
        String deviceId = AppServices.getInstance().getImageShareHelper().getStringPref(context, "DEVICE_ID");
        if (deviceId != null) return deviceId;
        deviceId = computeDeviceId(context);
        AppServices.getInstance().getImageShareHelper().putStringPref(context, "DEVICE_ID", deviceId);
        return deviceId;
    }

    /**
     * Concatenates the build properties and ANDROID_ID into one string and hashes it with
     * StringUtils.computeHash; a null ANDROID_ID enters the string as the text "null".
     */
    public String computeDeviceId(Context context) {
        return StringUtils.computeHash(
                Build.BOARD + Build.BRAND +
                        Build.CPU_ABI + Build.DEVICE +
                        Build.DISPLAY + Build.HOST +
                        Build.ID + Build.MANUFACTURER +
                        Build.MODEL + Build.PRODUCT +
                        Build.TAGS + Build.TYPE +
                        Build.USER + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * Built once and then cached under "SUPPORT_EMAIL_HEADER", so later calls return the stored
     * text, including its fixed app version line, even after an OS update.
     */
    public String getSupportEmailHeader(Context context) {
        String supportEmailHeader = AppServices.getInstance().getImageShareHelper().getStringPref(context, "SUPPORT_EMAIL_HEADER");
        if (supportEmailHeader != null) return supportEmailHeader;
        StringBuilder strBuild = new StringBuilder();
        strBuild.append("android : " + android.os.Build.VERSION.RELEASE);
        // Scans the public fields of VERSION_CODES by reflection to find the codename whose value
        // equals SDK_INT; each matching field appends its own segment, so two names sharing one
        // level both appear.
        java.lang.reflect.Field[] fields = Build.VERSION_CODES.class.getFields();
        for (java.lang.reflect.Field field : fields) {
            String fieldName = field.getName();
            int fieldValue = -1;
            try {
                // The fields are static, so the instance argument is ignored and new Object() only
                // fills the parameter; a failure leaves -1, which never equals SDK_INT.
                fieldValue = field.getInt(new Object());
            } catch (IllegalArgumentException | IllegalAccessException | NullPointerException e) {
                AppServices.getInstance().getLogger().log(logTag, "Exception::" + e.getMessage() + ", " + e.getCause());
            }
            // For example, with SDK_INT 33 the TIRAMISU field appends " : TIRAMISU : sdk=33".
            if (fieldValue == android.os.Build.VERSION.SDK_INT) {
                strBuild.append(" : ").append(fieldName).append(" : ").append("sdk=").append(fieldValue);
            }
        }
        supportEmailHeader = "DEVICE= " + android.os.Build.DEVICE + ", BRAND:" + android.os.Build.BRAND + ", MODEL:" + android.os.Build.MODEL + ", MANUFACTURER:" + android.os.Build.MANUFACTURER + "\nSDK Version= " + strBuild + ", DISPLAY:" + android.os.Build.DISPLAY
                + "\nApp Version= 1.0.9\nPlease do not change above details.";
        AppServices.getInstance().getImageShareHelper().putStringPref(context, "SUPPORT_EMAIL_HEADER", supportEmailHeader);

        return supportEmailHeader;
    }


    public String createTempImageName() {
        // Unique per millisecond only; two calls within the same millisecond return the same name.
        return "tmp_" + System.currentTimeMillis() + ".png";
    }

    /**
     * Inserts the bitmap through MediaStore with a timestamp as both title and description, and
     * returns the resulting uri text parsed to a Uri, or null when the bitmap is null or insertion
     * fails. The DCIM/Camera folder is only created here; this code doesn't write the bitmap into
     * it.
     */
    public Uri saveBitmapToGallery(BaseAdActivity activity, Bitmap bmp) {
        if (bmp == null) {
            AppServices.getInstance().getLogger().log(logTag, "bitmap is null");
            return null;
        }
        final File picturesDir = Environment.getExternalStorageDirectory();
        if (picturesDir != null) {
            final File cameraDir = new File(picturesDir, "DCIM/Camera");
            if (!cameraDir.exists()) {
                cameraDir.mkdirs();
            }
        }
        // The pattern uses a 12-hour clock, so the trailing AM/PM marker keeps morning and evening
        // titles apart, and milliseconds separate saves made within the same second.
        @SuppressLint("SimpleDateFormat") final String timestamp = new SimpleDateFormat("MM-dd-yyyy-hh.mm.ss.SSS.a", Locale.US).format(new Date());

        final String ret = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bmp, timestamp, timestamp);
        if (ret != null) {
            return Uri.parse(ret);
        } else {
            AppServices.getInstance().getLogger().log(logTag, "returned image path is null");
            return null;
        }
    }

    /**
     * Returns filesDir/<formatted app title>, creating it on first use; if mkdirs fails or
     * anything throws, it falls back to filesDir itself, so callers get an existing directory but
     * not always the subfolder.
     */
    public File getAppRootDirectory(Context context) {
        File folderFile = context.getFilesDir();
        try {
            folderFile = new File(folderFile, AppServices.getInstance().getImageShareHelper().getAppTitle());
            if (!folderFile.exists()) {
                if (!folderFile.mkdirs()) {
                    AppServices.getInstance().getLogger().log(logTag, "getAppRootDirectory: mkdirs() not created directory");
                    return context.getFilesDir();
                }
            }
            return folderFile;
        } catch (Exception e) {
            AppServices.getInstance().getLogger().log(logTag, "getAppRootDirectory: exception" + e.getMessage());
            return context.getFilesDir();
        }
    }

    public String getDefaultImageName() {
        return "tmp.png";
    }

    public String getAppTitle() {
        String title = "Engineers Day Greeting Quotes";
        // The result names the storage subfolder, so changing the title or StringUtils.formatName
        // moves where cached files are written and looked up.
        return StringUtils.formatName(title);
    }


    /**
     * Writes into the app root folder as PNG whatever extension fileName carries; completion
     * reaches savedCallback from the background task, not on return.
     */
    public void saveBitmapToFile(Context context, String fileName, Bitmap bitmap, TaskExecutor.TaskCallback savedCallback) {
        File folderFile = getAppRootDirectory(context);
        File bitmapFile = new File(folderFile, fileName);
        AppServices.getInstance().getImageShareHelper().compressBitmapToFile(context, bitmap, bitmapFile, Bitmap.CompressFormat.PNG, savedCallback);
    }

    /**
     * On API 26 and later the view's window region is copied with PixelCopy and the result arrives
     * later on the main thread; older versions copy the drawing cache synchronously and call
     * onSuccess before returning. Exceptions, such as createBitmap throwing for a view of zero
     * width, go to onError.
     */
    public void captureViewBitmap(final BaseAdActivity activity, View view, ImageCallback callback) {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

                int[] locationOfViewInWindow = new int[2];
                view.getLocationInWindow(locationOfViewInWindow);
                // In window coordinates, e.g. a 300x200 view at (40, 120) gives the rect
                // (40,120)-(340,320), the same size as the target bitmap.
                Rect rect = new Rect(locationOfViewInWindow[0], locationOfViewInWindow[1],
                        locationOfViewInWindow[0] + view.getWidth(),
                        locationOfViewInWindow[1] + view.getHeight());

                PixelCopy.request(activity.getWindow(), rect, bitmap, (copyResult) -> {
                    onPixelCopyResult(callback, bitmap, copyResult);
                }, new Handler(Looper.getMainLooper()));
            } else {
                view.setDrawingCacheEnabled(true);
                // createBitmap copies the cache, so the bitmap stays valid after the cache is
                // disabled on the next line.
                Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
                view.setDrawingCacheEnabled(false);
                callback.onSuccess(bitmap);
            }

        } catch (Exception e) {
            AppServices.getInstance().getLogger().log(logTag, "getBitmapFromView error::" + e.getMessage());
            callback.onError("getBitmapFromView error::" + e.getMessage(), null);
        }
    }

    private static void onPixelCopyResult(ImageCallback callback, Bitmap bitmap, int copyResult) {
        // Any code other than SUCCESS is reported as an error, with the numeric code in the
        // message.
        if (copyResult == PixelCopy.SUCCESS) {
            callback.onSuccess(bitmap);
        } else {
            callback.onError("Error pixel copyResult=" + copyResult, null);
        }
    }

    // Resolves a relative image name against the server base url
    public String getImageUrl(Context context, String imgUrl) {
        if (imgUrl != null && imgUrl.trim().length() > 0) {
            if (imgUrl.startsWith("http") || new File(imgUrl).exists() || imgUrl.startsWith("content://") || imgUrl.startsWith("file://")) {
                return imgUrl;
            }
            String serverUrl = AppServices.getInstance().getNetworkModule().getServerUrl();
            if (serverUrl != null && serverUrl.trim().length() > 0) {
                return serverUrl + "images/" + imgUrl;

            }
        } else {
            AppServices.getInstance().getLogger().log(logTag, "Error getImageUrl()::img=" + imgUrl);
        }
        return null;
    }


    // Opens the share screen after an interstitial ad, asking for the permission first if needed
    public void shareActivityPayload(final BaseAdActivity activity, final ShareActivityPayloadDto payload) {
        // The share screen opens from the ad-closed listener whatever its closed flag says, so it
        // opens only after the interstitial call reports back.
        if (ContextCompat.checkSelfPermission(activity, activity.getStoragePermission()) == PackageManager.PERMISSION_GRANTED) {
            AppServices.getInstance().getAdManager().showInterstitial(activity, new AdmobAdsModule.AdClosedListener() {
                @Override
                public void onClosed(boolean closed) {
                    FragmentFactory.getInstance().openShareActivity(activity, payload);
                }
            });
        } else {
            // A grant calls this method again, which rechecks the permission before showing the
            // ad; 102 is the request code used by every permission request in this class.
            activity.requestPermission(activity, 102, activity.getResources().getString(StringResources.share_permission_required), new PermissionHelper.PermissionCallback() {
                @Override
                public void onResult(boolean success, int code) {
                    if (success) {
                        shareActivityPayload(activity, payload);
                    } else {
                        activity.showToast(activity.getResources().getString(StringResources.share_permission_required));
                    }
                }
            });
        }
    }


    /**
     * A null imgUrl does nothing. Successful shares only hide the progress indicator; failures are
     * tracked with the message and url and shown to the user as a toast.
     */
    public void shareImageFromUrl(final BaseAdActivity activity, long expectedSize, String imgUrl) {
        if (imgUrl != null) {
            String resolvedUrl = AppServices.getInstance().getImageShareHelper().getImageUrl(activity, imgUrl);
            AppServices.getInstance().getImageShareHelper().shareImage(activity, expectedSize, resolvedUrl, new ImageCallback() {
                public void onBitmapReady(Bitmap bitmap) {
                    activity.hideProgress();

                }

                @Override
                public void onSuccess(Object result) {
                    // shareImage reports onSuccess(null), so the cast yields null and
                    // onBitmapReady only hides the progress indicator.
                    onBitmapReady((Bitmap) result);
                }

                @Override
                public void onError(String message, Throwable cause) {
                    String msg = cause != null ? cause.getMessage() : "";
                    AppServices.getInstance().getTracker().trackEvent(activity, "MediaFile->image share error", msg + ", " + imgUrl);
                    activity.showToast(activity.getResources().getString(StringResources.image_share_failed));
                }
            });
        }
    }

    private void shareImage(BaseAdActivity activity, long expectedSize, String imgUrl, ImageCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, activity.getStoragePermission()) == PackageManager.PERMISSION_GRANTED) {
            downloadImageToFile(activity, expectedSize, imgUrl, new ImageCallback() {
                public void onFileReady(File result) {
                    // A missing, unreadable or empty file is reported as an error instead of being
                    // shared.
                    if (result != null && result.exists() && result.canRead() && result.canRead() && result.length() > 0) {
                        Uri imageContentUri = FileHelper.getUriForFile(activity, result);
                        if (imageContentUri != null) {
                            String mimeType = "image/*";
                            if (imgUrl != null && imgUrl.toLowerCase().endsWith(".gif")) {
                                mimeType = "image/gif";
                            }
                            ShareActivityPayloadDto payload = new ShareActivityPayloadDto("Share via:", null, null, imageContentUri.toString(), mimeType, imgUrl, null);
                            AppServices.getInstance().getImageShareHelper().shareActivityPayload(activity, payload);
                            callback.onSuccess(null);
                        } else {
                            callback.onError("_shareImage()=>downloadMedia->onSuccess->imageContentUri is null", null);
                        }
                    } else {
                        callback.onError("_shareImage()=>downloadMedia->onSuccess->result file is null", null);
                    }
                }

                @Override
                public void onError(String message, Throwable cause) {
                    callback.onError(message, cause);
                }

                @Override
                public void onSuccess(Object result) {
                    onFileReady((File) result);
                }

            });

        } else {
            activity.requestPermission(activity, 102, activity.getResources().getString(StringResources.storage_permission_required), new PermissionHelper.PermissionCallback() {
                @Override
                public void onResult(boolean success, int code) {
                    if (success) {
                        shareImage(activity, expectedSize, imgUrl, callback);
                    } else {
                        callback.onError("Permission Denied.", null);
                    }
                }
            });
        }
    }


    /**
     * Writes to cache/images/shared_image with an extension picked from the format, PNG for
     * anything other than WEBP or JPEG, so each share overwrites the previous one of that type.
     * mkdirs also returns false when the folder already exists, so the log line appears on every
     * call after the first.
     */
    public void shareBitmap(BaseAdActivity activity, Bitmap bitmap, Bitmap.CompressFormat targetFormat, TaskExecutor.TaskCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, activity.getStoragePermission()) == PackageManager.PERMISSION_GRANTED) {
            final File imagesFolder = new File(activity.getCacheDir(), "images");
            if (!imagesFolder.mkdirs()) {
                AppServices.getInstance().getLogger().log(logTag, "Error in mkdirs(): writeInFile");
            }
            String ext = ".png";
            if (targetFormat == Bitmap.CompressFormat.WEBP) {
                ext = ".webp";
            } else if (targetFormat == Bitmap.CompressFormat.JPEG) {
                ext = ".jpeg";
            }
            File file = new File(imagesFolder, "shared_image" + ext);
            compressBitmapToFile(activity, bitmap, file, targetFormat, callback);

        } else {
            activity.requestPermission(activity, 102, activity.getResources().getString(StringResources.storage_permission_required), new PermissionHelper.PermissionCallback() {
                @Override
                public void onResult(boolean success, int code) {
                    if (success) {
                        shareBitmap(activity, bitmap, targetFormat, callback);
                    } else {
                        activity.showToast(activity.getResources().getString(StringResources.storage_permission_required));
                        // A denial completes the callback once, with no file.
                        callback.onComplete(null);
                    }
                }
            });
        }
    }

    /**
     * Uses the same folder, file name and write as shareBitmap, so both methods share one
     * shared_image file per extension and a later call replaces the earlier one. The callback
     * receives whatever BitmapCompressTask reports.
     */
    public void getImageContentUri(BaseAdActivity activity, Bitmap bitmap, Bitmap.CompressFormat targetFormat, TaskExecutor.TaskCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, activity.getStoragePermission()) == PackageManager.PERMISSION_GRANTED) {
            final File imagesFolder = new File(activity.getCacheDir(), "images");
            if (!imagesFolder.mkdirs()) {
                AppServices.getInstance().getLogger().log(logTag, "Error in mkdirs(): getImageContentUri()");
            }
            String ext = ".png";
            if (targetFormat == Bitmap.CompressFormat.WEBP) {
                ext = ".webp";
            } else if (targetFormat == Bitmap.CompressFormat.JPEG) {
                ext = ".jpeg";
            }
            File file = new File(imagesFolder, "shared_image" + ext);
            compressBitmapToFile(activity, bitmap, file, targetFormat, callback);

        } else {
            activity.requestPermission(activity, 102, activity.getResources().getString(StringResources.storage_permission_required), new PermissionHelper.PermissionCallback() {
                @Override
                public void onResult(boolean success, int code) {
                    if (success) {
                        getImageContentUri(activity, bitmap, targetFormat, callback);
                    } else {
                        activity.showToast(activity.getResources().getString(StringResources.storage_permission_required));
                        // A denial completes the callback once, with no file.
                        callback.onComplete(null);
                    }
                }
            });
        }
    }

    public void compressBitmapToFile(Context context, Bitmap bitmap, File file, Bitmap.CompressFormat targetFormat, TaskExecutor.TaskCallback callback) {
        // Compression runs on TaskExecutor, and the callback gets the BitmapCompressTask result
        // once it finishes.
        TaskExecutor.getInstance().submit(new BitmapCompressTask(context, bitmap, file, targetFormat), callback);
    }

    public void compressBitmapToStream(Context context, Bitmap bitmap, FileOutputStream outputStream, Bitmap.CompressFormat targetFormat, Uri uri, TaskExecutor.TaskCallback callback) {
        // Stream variant: the open stream and the uri are both handed to BitmapStreamCompressTask
        // on TaskExecutor.
        TaskExecutor.getInstance().submit(new BitmapStreamCompressTask(context, bitmap, outputStream, targetFormat, uri), callback);
    }

    public File createTempCacheFile(Context context, String prefix) throws IOException {
        File tempCacheFolder = getAppRootDirectory(context);
        // A null suffix makes createTempFile use ".tmp" and add a generated part after the prefix;
        // a prefix shorter than three characters makes it throw IllegalArgumentException.
        return File.createTempFile(prefix, null, tempCacheFolder);
    }


    /**
     * The encode format comes from the url's extension: ".webp" gives WEBP, ".jpeg" or ".jpg"
     * JPEG, anything else PNG; e.g. "Photo.JPG " is trimmed and lowercased to end in ".jpg",
     * giving JPEG. url must be non-null because toString is called on it.
     */
    public void downloadImageAsBitmap(BaseAdActivity activity, Object url, ImageCallback callback) {
        Bitmap.CompressFormat type = Bitmap.CompressFormat.PNG;

        String loweredCaseUrl = url.toString().trim().toLowerCase();

        if (loweredCaseUrl.endsWith(".webp")) {
            type = Bitmap.CompressFormat.WEBP;
        } else if (loweredCaseUrl.endsWith(".jpeg") || loweredCaseUrl.endsWith(".jpg")) {
            type = Bitmap.CompressFormat.JPEG;
        }

        activity.showProgress();
        Context context = AppServices.getInstance().getAppFlowHelper().getSafeContext(activity);
        if (context != null) {
            // submit() loads in the background without a view target; the listener delivers the
            // bitmap or the error and hides the progress indicator, and returning false leaves
            // Glide's normal handling in place.
            com.bumptech.glide.Glide.with(context).asBitmap()
                    .encodeFormat(type).load(url)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                            callback.onError("downloadImageAsBitmap()=>onLoadFailed", e);
                            activity.hideProgress();
                            return false;
                        }

                        public boolean onBitmapReady(Bitmap resource, Object model, Target target, DataSource
                                dataSource, boolean isFirstResource) {
                            activity.hideProgress();
                            callback.onSuccess(resource);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            return onBitmapReady(resource, model, target, dataSource, isFirstResource);
                        }

                    }).submit();
        }
    }


    /**
     * Only urls starting with "http" are fetched. A cached file is reused when it is readable and
     * its size is valid; otherwise, when online, ImageDownloadTask writes to the cached file's
     * path, and when offline a toast is shown without calling imageCallback.
     */
    public void downloadImageToFile(final BaseAdActivity activity, final Long expectedSize, final String imgUrl, ImageCallback imageCallback) {
        if (ContextCompat.checkSelfPermission(activity, activity.getStoragePermission()) == PackageManager.PERMISSION_GRANTED) {

            if (imgUrl != null && imgUrl.startsWith("http")) {

                File imageFile = getCachedFile(activity, imgUrl);

                // reuse the cached copy when it is readable and has the expected size
                if (imageFile != null && imageFile.exists() && imageFile.canRead() && isSizeValid(imageFile.length(), expectedSize)) {
                    imageCallback.onSuccess(imageFile);
                } else {
                    if (AppServices.getInstance().getNetworkModule().isOnline()) {

                        NetworkModule.ResponseCallback responseCallback = new NetworkModule.ResponseCallback() {
                            @Override
                            public void onResult(boolean success, Object bodyObject, String message, ResultCode responseCode, Headers
                                    headers) {
                                if (success) {
                                    // The download task's body object is read as the saved file's
                                    // path string.
                                    imageCallback.onSuccess(new File((String) bodyObject));
                                } else {
                                    imageCallback.onError(activity.getResources().getString(StringResources.image_download_failed), null);
                                }
                            }
                        };

                        // The download targets the path getCachedFile computed, so the next
                        // request for this url finds the file and reuses it.
                        ImageDownloadTask downloadTask = new ImageDownloadTask(activity, expectedSize, imgUrl, imageFile.getAbsolutePath(), responseCallback);
                        downloadTask.start();
                    } else {
                        activity.showToast(activity.getString(StringResources.no_internet_connection));
                    }
                }
            }
        } else {
            activity.requestPermission(activity, 102, activity.getResources().getString(StringResources.storage_permission_required), new PermissionHelper.PermissionCallback() {
                @Override
                public void onResult(boolean success, int code) {
                    if (success) {
                        downloadImageToFile(activity, expectedSize, imgUrl, imageCallback);
                    } else {
                        imageCallback.onError("Permission Denied.", null);
                    }
                }
            });
        }
    }


    /**
     * Returns null when the root folder doesn't exist or FileHelper gives no file name for the
     * url.
     */
    private File getCachedFile(Activity activity, String imgUrl) {
        File parentFolder = getAppRootDirectory(activity);
        File imageFile = null;
        if (parentFolder != null && parentFolder.exists()) {
            String fileName = FileHelper.getFileName(activity, imgUrl);
            if (fileName != null) {
                imageFile = new File(parentFolder, fileName);
            }
        }
        return imageFile;
    }


    /**
     * For example, expectedSize 0 accepts any non-empty file, while expectedSize 2048 accepts only
     * a file of exactly 2048 bytes, so a partly written download is fetched again.
     */
    private boolean isSizeValid(long fileSize, long expectedSize) {
        boolean isValid = false;
        if (expectedSize > 0) {
            isValid = fileSize > 0 && fileSize == expectedSize;
        } else {
            isValid = fileSize > 0;
        }
        return isValid;
    }


    /**
     * Draws an opaque rounded rect, then draws the source with SRC_IN so only the source pixels
     * inside that shape remain; the paint colour only forms the mask and doesn't show. Any
     * exception returns the original bitmap without rounding.
     */
    public static Bitmap roundBitmapCorners(Bitmap bitmap, int radius) {
        try {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xff424242;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);
            final float roundPx = radius;

            paint.setAntiAlias(true);
            // Clears to fully transparent so the corners outside the rounded shape stay
            // transparent in the output.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            return output;
        } catch (Exception e) {
            return bitmap;
        }
    }

    public void disableClickTemporarily(final View v, int milliSec) {
        // Stops repeat taps by making v unclickable and posting a main-looper task that restores
        // it after 1000 ms.
        v.setClickable(false);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(true);
            }
        }, 1000);
    }

    /**
     * The "h" request parameter: the cached device id hash.
     */
    public String getRequestHash(Context context) {
        return getDeviceId(context);
    }

    /**
     * The device and version details put at the top of a support email.
     */
    public String getAppShareText(Context context) {
        return getSupportEmailHeader(context);
    }

    /**
     * Guards a tapped item against a second tap while its screen opens.
     */
    public void highlight(View view, int milliSec) {
        disableClickTemporarily(view, milliSec);
    }

    /**
     * Shares a GIF by its url; shareImageFromUrl gives ".gif" urls the image/gif type.
     */
    public void shareGif(BaseAdActivity activity, long expectedSize, String gifUrl) {
        shareImageFromUrl(activity, expectedSize, gifUrl);
    }

}
