package com.google.android.appflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Writes a bitmap at full quality into an open stream (e.g. one opened for a MediaStore Uri),
 * closes the stream and returns the Uri; null when the bitmap or stream is null or the write
 * fails.
 */
public class BitmapStreamCompressTask implements Callable<Uri> {

    private final Context context;
    private final Bitmap bitmap;
    private final FileOutputStream outputStream;
    private final Bitmap.CompressFormat format;
    private final Uri uri;

    public BitmapStreamCompressTask(Context context, Bitmap bitmap, FileOutputStream outputStream, Bitmap.CompressFormat format, Uri uri) {
        this.context = context;
        this.bitmap = bitmap;
        this.outputStream = outputStream;
        this.format = format;
        this.uri = uri;
    }

    @Override
    public Uri call() {
        if (bitmap == null || outputStream == null) {
            return null;
        }
        try (FileOutputStream out = outputStream) {
            if (!bitmap.compress(format != null ? format : Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
            out.flush();
            return uri;
        } catch (Exception e) {
            AppServices.getInstance().getLogger().error("BitmapStreamCompressTask", "compress to " + uri + " failed", e);
            return null;
        }
    }
}
