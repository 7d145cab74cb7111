package com.google.android.appflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdenia.settings.SettingsActivity;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdmobAdsModuleTest {

    private SettingsActivity activity;
    private AdmobAdsModule ads;
    private ImageShareHelper prefs;
    private final List<Boolean> closed = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ads = AppServices.getInstance().getAdManager();
        prefs = AppServices.getInstance().getPreferences();
    }

    private void showInterstitial() {
        ads.showInterstitial(activity, closed::add);
    }

    @Test
    public void bannersOnlyWithConsentAndAdsOn() {
        LinearLayout container = new LinearLayout(activity);
        assertNull(ads.createBanner(container, null));
        assertEquals(View.GONE, container.getVisibility());

        ads.initConsent(activity, success -> { });
        container = new LinearLayout(activity);
        assertNotNull(ads.createBanner(container, null));
        assertEquals(1, container.getChildCount());

        AppServices.getInstance().getFeatureFlags().disableAds(activity);
        container = new LinearLayout(activity);
        assertNull(ads.createBanner(container, null));
        assertEquals(View.GONE, container.getVisibility());
        LinearLayout nativeSlot = new LinearLayout(activity);
        ads.showNativeAd(nativeSlot, 1, AdmobAdsModule.NativeAdSize.MEDIUM);
        assertEquals(View.GONE, nativeSlot.getVisibility());
        prefs.putStringPref(activity, "PREFKEY_popupAdsThreshold", "60000");
        assertFalse(ads.shouldShowPopupAd());
    }

    @Test
    public void popupShowsAtMostOncePerThreshold() {
        prefs.putStringPref(activity, "PREFKEY_popupAdsThreshold", "0");
        assertFalse(ads.shouldShowPopupAd());

        prefs.putStringPref(activity, "PREFKEY_popupAdsThreshold", "60000");
        long before = System.currentTimeMillis();
        assertTrue(ads.shouldShowPopupAd());
        assertTrue(prefs.getLongPref(activity, "PREFKEY_POPUP_ADS_LASTDISPLAYED_TIME") >= before);
        assertFalse(ads.shouldShowPopupAd());

        prefs.putStringPref(activity, "PREFKEY_POPUP_ADS_LASTDISPLAYED_TIME", String.valueOf(before - 61000));
        ads.kidsMode = true;
        assertFalse(ads.shouldShowPopupAd());
        ads.kidsMode = false;
        assertTrue(ads.shouldShowPopupAd());
    }

    @Test
    public void oneInterstitialIsHeldAndTheListenerAlwaysHears() {
        ads.initConsent(activity, success -> { });
        prefs.putStringPref(activity, "PREFKEY_popupAdsThreshold", "60000");
        showInterstitial();
        assertEquals(false, closed.get(0));

        List<FullScreenContentCallback> callbacks = new ArrayList<>();
        InterstitialAd held = new InterstitialAd() {
            public void show(Activity a) { }
            public void setFullScreenContentCallback(FullScreenContentCallback c) { callbacks.add(c); }
        };
        ads.interstitialAd = held;
        ads.loadInterstitial(activity);
        assertSame(held, ads.interstitialAd);
        prefs.putStringPref(activity, "PREFKEY_POPUP_ADS_LASTDISPLAYED_TIME", "0");
        showInterstitial();
        assertEquals(1, closed.size());
        callbacks.get(0).onAdDismissedFullScreenContent();
        assertEquals(true, closed.get(1));
        assertNull(ads.interstitialAd);
    }

    @Test
    public void nativeAdsArePooledByPosition() {
        NativeAd ad = new NativeAd() {
            public String getHeadline() { return "Bridge kits"; }
            public String getBody() { return null; }
            public String getCallToAction() { return null; }
        };
        ads.getNativeAds().put(3, ad);
        LinearLayout again = new LinearLayout(activity);
        ads.showRandomNativeAd(again, 0, AdmobAdsModule.NativeAdSize.SMALL);
        View shown = (View) again.getTag();
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("Bridge kits", ((TextView) shown.findViewById(R.id.gnt_primary)).getText().toString());

        LinearLayout fresh = new LinearLayout(activity);
        ads.showNativeAd(fresh, 4, AdmobAdsModule.NativeAdSize.MEDIUM);
        assertEquals(View.GONE, ((View) fresh.getTag()).getVisibility());
        assertNull(ads.getNativeAds().get(4));
    }
}
