package com.evdenia.widget.nativeadsview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.appflow.NativeTemplateStyle;
import com.google.android.appflow.R;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Shows one native ad in a template layout (after Google's native templates module). The layout
 * comes from the gnt_template_type attribute (medium by default). Until an ad is bound the view
 * is gone, so an empty ad slot takes no space.
 */
public class TemplateView extends FrameLayout {

    private TextView primaryView;
    private TextView bodyView;
    private TextView callToActionView;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        int templateType;
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TemplateView, 0, 0);
        try {
            templateType = attributes.getResourceId(R.styleable.TemplateView_gnt_template_type, R.layout.gnt_medium_template_view);
        } finally {
            attributes.recycle();
        }
        LayoutInflater.from(context).inflate(templateType, this, true);
        primaryView = (TextView) findViewById(R.id.gnt_primary);
        bodyView = (TextView) findViewById(R.id.gnt_body);
        callToActionView = (TextView) findViewById(R.id.gnt_cta);
        setVisibility(View.GONE);
    }

    public void setStyles(NativeTemplateStyle styles) {
        // A style sets nothing (see NativeTemplateStyle), so the template layout keeps its own look.
    }

    /**
     * Fills the template with the ad's texts and shows it. Missing assets leave their views gone.
     */
    public void setNativeAd(NativeAd nativeAd) {
        if (nativeAd == null) {
            setVisibility(View.GONE);
            return;
        }
        bindText(primaryView, nativeAd.getHeadline());
        bindText(bodyView, nativeAd.getBody());
        bindText(callToActionView, nativeAd.getCallToAction());
        setVisibility(View.VISIBLE);
    }

    private void bindText(TextView view, String text) {
        if (view == null) {
            return;
        }
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
