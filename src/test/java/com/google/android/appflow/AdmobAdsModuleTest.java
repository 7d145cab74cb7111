/*
 * Robolectric tests of the ads module taken from AppServices. They cover consent gating of banners
 * and ad requests, the listener contract of showInterstitial, pop-up throttling kept in two
 * preferences, and hiding of all ad kinds once ads are removed. setUp builds a SettingsActivity to
 * serve as context and sets the pop-up threshold to 60000 ms, which the throttling test counts on.
 */
package com.google.android.appflow;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.evdenia.settings.SettingsActivity;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdmobAdsModuleTest {

    private SettingsActivity activity;
    private AdmobAdsModule ads;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ads = AppServices.getInstance().getAdManager();
        pref("PREFKEY_popupAdsThreshold", "60000");
    }

    private void pref(String key, String value) {
        AppServices.getInstance().getImageShareHelper().putStringPref(activity, key, value);
    }

    @Test
    public void bannerNeedsConsentAndInterstitialListenerAlwaysHears() {
        // Until initConsent has run, createBanner gives no banner.
        assertNull(ads.createBanner(new LinearLayout(activity), null));
        ads.initConsent(activity, ok -> { });
        assertNotNull(ads.createBanner(new LinearLayout(activity), null));

        // Collects every value passed to the close listener, so the call order can be read back as
        // one string.
        var closed = new StringBuilder();
        // No ad is loaded yet, so the listener is called straight away with false.
        ads.showInterstitial(activity, closed::append);
        // A hand-made ad: show records "+shown+", and setting the callback dismisses at once. The
        // expected string records false, then the show, then true.
        InterstitialAd held = new InterstitialAd() {
            public void show(Activity a) { closed.append("+shown+"); }
            public void setFullScreenContentCallback(FullScreenContentCallback c) { c.onAdDismissedFullScreenContent(); }
        };
        ads.interstitialAd = held;
        ads.loadInterstitial(activity);
        // Loading while an ad is already held keeps that same ad.
        assertSame(held, ads.interstitialAd);
        // A last-shown time of 0 is far past the threshold, so this show is allowed.
        pref("PREFKEY_POPUP_ADS_LASTDISPLAYED_TIME", "0");
        ads.showInterstitial(activity, closed::append);
        assertEquals("false+shown+true", closed.toString());
    }

    private long requests(String kind) {
        // Counts "Ads" log lines containing "(" followed by the kind; for example, "native"
        // matches "(native".
        return ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.contains("(" + kind)).count();
    }

    @Test
    public void adRequestsWaitForConsentAndFailedInterstitialsRetryAFewTimes() {
        ShadowLog.clear();
        ads.showNativeAd(new LinearLayout(activity), 1, AdmobAdsModule.NativeAdSize.MEDIUM);
        // 60 s of looper time passes before consent, and no native request is logged.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(0, requests("native"));
        ads.initConsent(activity, ok -> { });
        ads.loadInterstitial(activity);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(1, requests("native"));
        // After consent, the earlier native ad is requested once, and the interstitial appears in
        // four request log lines within 60 s, the first load plus its retries after failure.
        assertEquals(4, requests("interstitial"));
    }

    @Test
    public void popupShowsAtMostOncePerThreshold() {
        long before = System.currentTimeMillis();
        assertTrue(ads.shouldShowPopupAd());
        // A true answer stamps the current time, so a second call right after is refused.
        assertTrue(AppServices.getInstance().getImageShareHelper().getLongPref(activity, "PREFKEY_POPUP_ADS_LASTDISPLAYED_TIME") >= before);
        assertFalse(ads.shouldShowPopupAd());
        // 61 s ago is past the 60 s threshold. Even so, kids mode refuses, and a threshold of 0
        // also refuses.
        pref("PREFKEY_POPUP_ADS_LASTDISPLAYED_TIME", String.valueOf(before - 61000));
        ads.kidsMode = true;
        assertFalse(ads.shouldShowPopupAd());
        ads.kidsMode = false;
        pref("PREFKEY_popupAdsThreshold", "0");
        assertFalse(ads.shouldShowPopupAd());
        pref("PREFKEY_popupAdsThreshold", "60000");
        assertTrue(ads.shouldShowPopupAd());
    }

    @Test
    public void removedAdsHideBannersNativeAdsAndPopups() {
        ads.initConsent(activity, ok -> { });
        // Turning ads off after consent makes createBanner return null and sets both containers to
        // GONE.
        AppServices.getInstance().getAppFlowHelper().disableAds(activity);
        var banner = new LinearLayout(activity);
        var nativeSlot = new LinearLayout(activity);
        assertNull(ads.createBanner(banner, null));
        ads.showNativeAd(nativeSlot, 1, AdmobAdsModule.NativeAdSize.MEDIUM);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, nativeSlot.getVisibility());
        assertFalse(ads.shouldShowPopupAd());
    }
}
