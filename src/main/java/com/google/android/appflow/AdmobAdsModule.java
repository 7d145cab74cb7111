/*
 * Handles ad consent, Mobile Ads SDK setup and the display of interstitial, banner and native ads.
 * initConsent creates the consent helper and runs the consent flow. Once canRequestAds reports
 * true, it starts the ad manager from AppServices, whose initialize runs its body only once. That
 * body configures the SDK, applies kids-mode content limits and builds the native ad loader.
 * Loaded native ads wait on a stack until showNativeAd asks for one. A request made while none are
 * ready waits on a pending stack until the loader callback binds it. A single interstitial is kept
 * in interstitialAd, shown when the popup interval allows, and reloaded after it is dismissed.
 */
package com.google.android.appflow;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.evdenia.widget.nativeadsview.TemplateView;

import java.util.Random;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdmobAdsModule {

    /**
     * Layout variants the caller can ask for; toNativeAdSize maps the three medium variants to
     * NativeAdSize.MEDIUM and every other value to SMALL.
     */
    public enum AdSizeType {
        SMALL,
        MEDIUM,
        ONE_MEDIUM_AD_AT_BOTTOM,
        ONE_SMALL_AD_AT_BOTTOM,
        ONE_MEDIUM_AD_AT_TOP,
        ONE_SMALL_AD_AT_TOP
    }

    public enum NativeAdSize {
        MEDIUM,
        SMALL,

    }

    /**
     * A native ad request recorded by showNativeAd when no loaded ad is waiting; the loader
     * callback pops it and binds the next ad that arrives into its view.
     */
    private class PendingNativeAd {
        int position;
        TemplateView view;
        NativeAdSize size;
    }

    /**
     * Receives the outcome of the consent flow; the error may be null, and initConsent's listener
     * logs it only when it is not.
     */
    public interface AdLoadListener {
        void onLoadResult(ConsentFormError error);
    }

    /**
     * Called through notifyClosed with true after an interstitial is dismissed and false whenever
     * no interstitial was shown.
     */
    public interface AdClosedListener {
        void onClosed(boolean closed);
    }

    private final String TAG = "AdmobAdsModule";
    Context context;
    public InterstitialAd interstitialAd = null;
    /**
     * Set true from the SDK's completion callback, so it can still be false for a while after
     * initialize returns.
     */
    public boolean initialized = false;
    /**
     * Set by initialize when the KIDS tag is present; shouldShowPopupAd then always returns false.
     */
    public boolean kidsMode = false;
    /**
     * getAndSet in initialize lets only the first call, even from concurrent threads, run the
     * setup.
     */
    private final AtomicBoolean initStarted = new AtomicBoolean(false);
    private ConsentHelper consentHelper = null;
    /**
     * Position to the native ad bound there; showNativeAd reuses an entry for a repeated position,
     * and showRandomNativeAd picks among its keys.
     */
    private final SparseArray nativeAds = new SparseArray();
    /**
     * Native ads that arrived with no pending request; popped last-in first-out by showNativeAd.
     */
    private final Stack loadedAds = new Stack();
    /**
     * Requests waiting for an ad; as a stack, the most recent request is filled first.
     */
    private final Stack pendingAds = new Stack();
    private AdLoader adLoader = null;
    /**
     * Failed interstitial loads in a row; retries stop after three and a loaded ad resets it.
     */
    private int interstitialRetries = 0;

    public AdmobAdsModule(Context context) {
        this.context = context;
    }

    /**
     * Records the ad under its position so a later showNativeAd for that position shows the same
     * ad instead of using up another one.
     */
    private void bindNativeAd(NativeAd nativeAd, TemplateView view, int position, NativeAdSize size) {
        view.setNativeAd(nativeAd);
        this.nativeAds.put(position, nativeAd);
    }

    /**
     * Sends the consent request: the first callback goes on to showConsentForm, whose result
     * reaches the listener; the second hands its error straight to the listener.
     */
    private void loadWithConsent(BaseAdActivity activity, AdLoadListener listener) {
        ConsentHelper.RequestParams params = new ConsentHelper.RequestParams.Builder().build();
        consentHelper.requestConsent(
                activity,
                params,
                () -> showConsentForm(activity, listener),
                formError -> deliverFormResult(listener, formError));
    }

    /**
     * Converts the screen width from pixels to dp; for example 1080 px at density 2.625 gives
     * 411.43, which is truncated to 411.
     */
    private AdSize getBannerSize(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        float widthPixels = displayMetrics.widthPixels;

        float adWidth = widthPixels / displayMetrics.density;

        // Adaptive banner sized for the current orientation and the screen width in dp.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) adWidth);
    }

    private static void deliverResult(final AdLoadListener listener, final ConsentFormError error) {
        listener.onLoadResult(error);
    }

    public void showPrivacyOptions(Activity activity, ConsentForms.OnDismissedListener listener) {
        ConsentUtils.showPrivacyForm(activity, listener);
    }

    public void notifyClosed(AdClosedListener listener, final boolean closed) {
        if (listener != null) {
            listener.onClosed(closed);
        }
    }

    private static void showConsentForm(final BaseAdActivity activity, AdLoadListener listener) {
        ConsentUtils.showForm(activity, formError -> deliverResult(listener, formError));
    }

    private static void deliverFormResult(AdLoadListener listener, ConsentFormError formError) {
        listener.onLoadResult(formError);
    }

    /**
     * Stays false until initConsent has created the consent helper, so every load path that checks
     * it waits for consent.
     */
    public boolean canRequestAds() {
        if (this.consentHelper != null) {
            return consentHelper.canRequestAds();
        }
        return false;
    }

    public NativeAdSize toNativeAdSize(AdSizeType sizeType) {
        if (sizeType == AdSizeType.ONE_MEDIUM_AD_AT_BOTTOM
                || sizeType == AdSizeType.ONE_MEDIUM_AD_AT_TOP
                || sizeType == AdSizeType.MEDIUM) {
            return NativeAdSize.MEDIUM;
        }

        return NativeAdSize.SMALL;
    }

    public SparseArray getNativeAds() {
        return nativeAds;
    }

    /**
     * The config is built from the current global configuration so existing settings are kept, and
     * it is applied before createNativeAdLoader so the first native request already uses it.
     */
    public void initialize() {
        if (this.initStarted.getAndSet(true)) {
            return;
        }

        if (context != null) {
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    initialized = true;
                }
            });

            MobileAds.setAppMuted(true);

            RequestConfiguration globalConfig = MobileAds.getRequestConfiguration();
            RequestConfiguration.Builder builder = globalConfig.toBuilder();

            // In kids mode the content rating is capped at G, and the child-directed and
            // under-age-of-consent tags are set to 1.
            if (AppServices.getInstance().getAppFlowHelper().isGreetingTag("KIDS")) {
                kidsMode = true;
                builder.setMaxAdContentRating("G");
                builder.setTagForChildDirectedTreatment(1);
                builder.setTagForUnderAgeOfConsent(1);
            }
            MobileAds.setRequestConfiguration(builder.build());

            createNativeAdLoader();
        }
    }

    /**
     * Builds the loader only once but calls loadNativeAds on every call; the callback fills a
     * waiting request first and only otherwise stores the ad.
     */
    public void createNativeAdLoader() {
        if (this.adLoader == null) {
            this.adLoader = (new AdLoader.Builder(context, "YOUR_NATIVE_AD_UNIT_ID")).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    if (pendingAds.isEmpty()) {
                        loadedAds.push(nativeAd);
                    } else {
                        PendingNativeAd pending = (PendingNativeAd) pendingAds.pop();
                        bindNativeAd(nativeAd, pending.view, pending.position, pending.size);
                    }
                }
            }).build();
        }

        loadNativeAds();
    }

    private void loadNativeAds() {
        // Nothing is requested before consent allows it; initialize loads once consent is given.
        if (this.adLoader != null && canRequestAds()) {
            // Asks for five native ads in one request; each one that loads arrives separately
            // through the loader callback.
            adLoader.loadAds((new AdRequest.Builder()).build(), 5);
        }
    }

    /**
     * Returns true at most once per threshold interval and saves the current time when it does, so
     * a true result counts as a display. For example, with a threshold of 60000 ms, a last display
     * 30000 ms ago gives false and one 90000 ms ago gives true. A threshold of 0 turns popups off.
     */
    public boolean shouldShowPopupAd() {
        if (!AppServices.getInstance().getNetworkModule().isAdsEnabled()) {
            return false;
        }

        long popupAdsThreshold = AppServices.getInstance().getImageShareHelper().getLongPref(this.context, "PREFKEY_popupAdsThreshold");
        if (popupAdsThreshold == 0 || kidsMode) {
            return false;
        }
        if (context == null) {
            return false;
        }

        long currentTimeStamp = System.currentTimeMillis();
        long lastShown = currentTimeStamp - AppServices.getInstance().getImageShareHelper().getLongPref(context, "PREFKEY_POPUP_ADS_LASTDISPLAYED_TIME");
        if (lastShown < AppServices.getInstance().getImageShareHelper().getLongPref(context, "PREFKEY_popupAdsThreshold")) {
            return false;
        }

        AppServices.getInstance().getImageShareHelper().putStringPref(context, "PREFKEY_POPUP_ADS_LASTDISPLAYED_TIME", String.valueOf(currentTimeStamp));

        return true;
    }

    public boolean isPrivacyOptionsRequired() {
        return consentHelper != null && consentHelper.getPrivacyOptionsRequirement() == ConsentHelper.PrivacyOptionsRequirement.REQUIRED;
    }

    /**
     * Loads only with consent and only into an empty slot, so at most one interstitial is held at
     * a time.
     */
    public void loadInterstitial(Context context) {
        if (!canRequestAds()) {
            return;
        }

        if (interstitialAd != null) {
            return;
        }

        InterstitialAd.load(context, "YOUR_INTERSTITIAL_AD_UNIT_ID", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                AdmobAdsModule.this.interstitialAd = interstitialAd;
                interstitialRetries = 0;
            }

            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                if (loadAdError != null) {
                    AppServices.getInstance().getLogger().log(TAG, "InterstitialAds Error:" + loadAdError.getMessage());
                    // Clears the slot and starts another load with the same context, at most three
                    // times in a row.
                    AdmobAdsModule.this.interstitialAd = null;
                    if (interstitialRetries++ < 3) {
                        AdmobAdsModule.this.loadInterstitial(context);
                    }
                }
            }
        });
    }

    /**
     * Inflates the medium or small template into the container and tags the container with it. The
     * ad then comes from the position cache, else from the loaded stack, else the view waits as a
     * pending request. While fewer than two ads are buffered it also asks for more.
     */
    public void showNativeAd(final LinearLayout adContainer, final int position, final NativeAdSize size) {
        if (!AppServices.getInstance().getNetworkModule().isAdsEnabled()) {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
                return;
            }
        }

        TemplateView templateView = (TemplateView) LayoutInflater.
                from(adContainer.getContext()).
                inflate(size == NativeAdSize.MEDIUM ? R.layout.native_ad_medium : R.layout.native_ad_small, adContainer, false);

        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
        templateView.setStyles(styles);

        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        adContainer.addView(templateView, containerLayoutParams);
        adContainer.setTag(templateView);

        if (this.adLoader == null) {
            createNativeAdLoader();
        }

        // Tops up the buffer: with fewer than two loaded ads waiting, another batch of five is
        // requested.
        if (this.loadedAds.size() < 2) {
            loadNativeAds();
        }

        // Native ad already shown at this 'position' index, if any.
        NativeAd nativeAd = (NativeAd) nativeAds.get(position);
        if (nativeAd != null) {
            // Use existing.
            templateView.setNativeAd(nativeAd);
        } else if (this.loadedAds.isEmpty()) {
            // Set as pending. The Ad load callback will use this.
            PendingNativeAd pending = new PendingNativeAd();
            pending.position = position;
            pending.view = templateView;
            pending.size = size;

            pendingAds.push(pending);
        } else {
            // Reuse previously loaded ads.
            nativeAd = (NativeAd) this.loadedAds.pop();
            bindNativeAd(nativeAd, templateView, position, size);
        }
    }


    /**
     * The listener starts the ad manager once consent allows ads and reports true, or clears the
     * interstitial and reports false.
     */
    public void initConsent(final BaseAdActivity activity, ConsentCallback callback) {
        consentHelper = ConsentUtils.createConsentHelper(activity);
        loadWithConsent(activity, new AdLoadListener() {
            @Override
            public void onLoadResult(ConsentFormError error) {
                if (error != null) {
                    AppServices.getInstance().getLogger().log(
                            TAG,
                            String.format("%s: %s", error.getErrorCode(), error.getMessage()));
                }
                // Initialize the Google Mobile Ads SDK only if ads may be requested.
                if (AdmobAdsModule.this.canRequestAds()) {
                    AppServices.getInstance().getAdManager().initialize();
                    callback.onComplete(true);
                } else {
                    interstitialAd = null;
                    callback.onComplete(false);
                }
            }
        });

        // Starts the SDK at once when consent already allows ads, without waiting for the consent
        // flow; initialize's guard keeps the later call from the listener from running setup
        // again.
        if (canRequestAds()) {
            AppServices.getInstance().getAdManager().initialize();
        }
    }

    /**
     * A null adSize selects the adaptive width-based size, and the layout params use that size's
     * pixel dimensions.
     */
    public AdView createBanner(final LinearLayout containerLayout, AdSize adSize) {
        // Without consent, or with ads removed, the container is hidden and null is returned, so
        // callers must handle null.
        if (!canRequestAds() || !AppServices.getInstance().getNetworkModule().isAdsEnabled()) {
            containerLayout.setVisibility(View.GONE);
            return null;
        }
        final AdView adView;
        adView = new AdView(context);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

        AdSize size = adSize;
        if (size == null) {
            // Determine the screen width to use for the ad width.
            size = getBannerSize(context);
        }

        final int adHeight = size.getHeightInPixels(context);
        final int adWidth = size.getWidthInPixels(context);

        final LinearLayout.LayoutParams adLayoutParams = new LinearLayout.LayoutParams(adWidth, adHeight);
        adView.setAdSize(size);

        containerLayout.addView(adView, adLayoutParams);

        // The load waits for the container's first layout pass; the tag set here stops later
        // layout passes from loading again.
        containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (containerLayout.getTag() == null) {
                    containerLayout.setTag("BANNER_LOADED");
                    AdRequest adRequest = (new AdRequest.Builder()).build();

                    // Start loading the ad in the background.
                    adView.loadAd(adRequest);

                }
            }
        });

        return adView;
    }

    /**
     * The listener gets true after the ad is dismissed, and false when consent or the popup
     * interval blocks it, when no ad is loaded (a load is then started), or when an exception is
     * thrown.
     */
    public void showInterstitial(final BaseAdActivity activity, final AdClosedListener listener) {
        try {
            if (canRequestAds()
                    && AppServices.getInstance().getAdManager().shouldShowPopupAd()) {

                if (interstitialAd != null) {
                    interstitialAd.show(activity);

                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            notifyClosed(listener, true);
                            // Empties the slot so loadInterstitial will run and prepare the next
                            // ad.
                            interstitialAd = null;
                            loadInterstitial(activity);
                        }
                    });
                    return;
                } else {
                    loadInterstitial(activity);
                }
            }

            notifyClosed(listener, false);
        } catch (Exception ex) {
            notifyClosed(listener, false);
        }
    }

    /**
     * Picks a random position that already holds an ad, so an existing ad is shown again; for
     * example, with keys {0, 3, 7} and nextInt(3) returning 1, position 3 is used.
     */
    public void showRandomNativeAd(LinearLayout container, int i, NativeAdSize size) {
        final int nativeAdsAvailable = AppServices.getInstance().getAdManager().getNativeAds().size();
        int pos;
        if (nativeAdsAvailable > 0) {
            Random random = new Random();
            int selectedRandomPos = random.nextInt(nativeAdsAvailable);
            pos = AppServices.getInstance().getAdManager().getNativeAds().keyAt(selectedRandomPos);
        } else {
            pos = 1000; // a non existing key will make a new native ad entry
        }
        AppServices.getInstance().getAdManager().showNativeAd(container, pos, size);
    }
}
