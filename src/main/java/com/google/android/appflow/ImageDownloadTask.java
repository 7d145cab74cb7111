/*
 * Each instance is a Thread, so a caller starts it with start() and hears back only through the
 * callback. Every outcome of run is reported through deliver, and all instances share one static
 * HTTP client.
 */
package com.google.android.appflow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one image on its own thread: GETs the url, streams the body into a temporary file
 * next to targetPath, and moves it into place once complete (and, when expectedSize is above 0,
 * once its size matches). The result goes to the callback on the UI thread: on success
 * (true, targetPath, message, SUCCESS, headers), otherwise (false, null, message, SERVER_ERROR,
 * null).
 */
public class ImageDownloadTask extends Thread {

    /**
     * One client for every task; a connect waits up to 30 s and each read up to 60 s before the
     * call throws into the catch below.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    private final BaseAdActivity activity;
    private final Long expectedSize;
    private final String url;
    private final String targetPath;
    private final NetworkModule.ResponseCallback callback;

    public ImageDownloadTask(BaseAdActivity activity, Long expectedSize, String url, String targetPath, NetworkModule.ResponseCallback callback) {
        super("ImageDownloadTask");
        this.activity = activity;
        this.expectedSize = expectedSize;
        this.url = url;
        this.targetPath = targetPath;
        this.callback = callback;
    }

    @Override
    public void run() {
        File target = new File(targetPath);
        // Written beside the target, e.g. "/x/a.png.part" for "/x/a.png", so the rename stays in
        // one directory.
        File partial = new File(targetPath + ".part");
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = CLIENT.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                deliver(false, null, "Download failed: HTTP " + response.code(), ResultCode.SERVER_ERROR, null);
                return;
            }
            File parent = target.getParentFile();
            // The mkdirs result is not checked; if the directory is still missing, opening the
            // stream throws and the catch reports it.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // The inner try closes both streams before the length is read, so the size below
            // counts every written byte.
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
            }
            long size = partial.length();
            // Example: expectedSize 2048 with 2000 bytes written fails; null or 0 skips the
            // comparison, but an empty file fails either way.
            if (size <= 0 || (expectedSize != null && expectedSize > 0 && size != expectedSize)) {
                partial.delete();
                deliver(false, null, "Download size " + size + " does not match " + expectedSize, ResultCode.SERVER_ERROR, null);
                return;
            }
            // renameTo does not promise to replace an existing file on every platform, so the old
            // target is removed first.
            if (target.exists()) {
                target.delete();
            }
            if (!partial.renameTo(target)) {
                partial.delete();
                deliver(false, null, "Could not write " + targetPath, ResultCode.SERVER_ERROR, null);
                return;
            }
            deliver(true, targetPath, "Downloaded " + size + " bytes", ResultCode.SUCCESS, response.headers());
        } catch (Exception e) {
            partial.delete();
            AppServices.getInstance().getLogger().error("ImageDownloadTask", "download of " + url + " failed", e);
            deliver(false, null, "Download failed: " + e.getMessage(), ResultCode.SERVER_ERROR, null);
        }
    }

    /**
     * Posts through the activity, so the activity must be non-null whenever a callback is set;
     * with no callback the outcome is dropped.
     */
    private void deliver(boolean success, Object value, String message, ResultCode code, okhttp3.Headers headers) {
        if (callback == null) {
            return;
        }
        activity.runOnUiThread(() -> callback.onResult(success, value, message, code, headers));
    }
}
