package com.google.android.appflow;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

/**
 * Small UI helpers.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * The context to read theme attributes from: the activity itself (its theme is the app
     * theme), or the application context when there is no live activity.
     */
    public static Context getThemedContext(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return context != null ? context.getApplicationContext() : null;
    }

    /**
     * Styled text from HTML; null gives empty text.
     */
    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html != null ? html : "", Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Puts the plain text of the (HTML) content on the clipboard and confirms it with a short
     * toast.
     */
    public static void copyToClipboard(Context context, String content) {
        if (context == null || content == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return;
        }
        String text = StringUtils.formatContent(content);
        clipboard.setPrimaryClip(ClipData.newPlainText("quote", text));
        Toast.makeText(context, context.getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
    }
}
