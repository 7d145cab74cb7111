package com.google.android.appflow;

/**
 * The look of a native ad template (after Google's native templates module). The app builds it
 * with nothing set, so the template layout keeps its own look.
 */
public class NativeTemplateStyle {

    public static class Builder {

        private final NativeTemplateStyle styles = new NativeTemplateStyle();

        public NativeTemplateStyle build() {
            return styles;
        }
    }
}
