/*
 * Writes a bitmap into a file on a background executor, returning the file or null. It creates
 * missing parent folders, defaults to PNG when no format is given, and logs write errors rather
 * than throwing them.
 */
package com.google.android.appflow;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

/**
 * Writes a bitmap into a file at full quality. Returns the file, or null when the bitmap is null
 * or the write fails.
 */
public class BitmapCompressTask implements Callable<File> {

    private final Context context;
    private final Bitmap bitmap;
    private final File file;
    private final Bitmap.CompressFormat format;

    public BitmapCompressTask(Context context, Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        this.context = context;
        this.bitmap = bitmap;
        this.file = file;
        this.format = format;
    }

    @Override
    public File call() {
        if (bitmap == null || file == null) {
            return null;
        }
        // FileOutputStream cannot create folders, so missing parents are made first; a bare file
        // name has no parent and skips this.
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // A false from compress means the image was not written, so null is returned instead
            // of the file.
            if (!bitmap.compress(format != null ? format : Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
            out.flush();
            return file;
        } catch (Exception e) {
            AppServices.getInstance().getLogger().error("BitmapCompressTask", "compress to " + file + " failed", e);
            return null;
        }
    }
}
