package com.evdenia.base;

import static com.google.android.appflow.FragmentFactory.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import com.evdenia.dtos.entity.Menu;
import com.evdenia.home.landing.MainActivity;
import com.google.android.appflow.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class HostsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        AppTestSupport.grantLicence();
        Robolectric.buildActivity(MainActivity.class).setup(); // the home gathers consent, which banners need
    }

    @Test
    public void hostsShowTheNamedFragmentWithTheBannerTheirExtrasAskForAndUpGoesBack() {
        assertNull(host(ChildActivity.class, false).bannerAd);
        assertNotNull(host(ChildActivity.class, true).bannerAd);
        assertEquals(View.GONE, host(TransparentToolbarChildActivity.class, false).binding.bannerContainer.getVisibility());
        assertNotNull(host(WithNativeAdsChildActivity.class, false).bannerAd);
    }

    @Test
    public void sectionsScreenHasNoBottomBannerUnderFourItems() {
        assertNull(sections(3).bannerAd);
        assertNotNull(sections(4).bannerAd);
    }

    private static <T extends BaseAdActivity> T host(Class<T> type, boolean banner) {
        Intent intent = new Intent().putExtra(BUNDLE_KEY_FRAGMENT_ID, FRAGMENT_INFO).putExtra(BUNDLE_KEY_SHOW_BOTTOM_BANNER, banner);
        T host = Robolectric.buildActivity(type, intent).setup().get();
        assertTrue(host.getSupportFragmentManager().findFragmentById(IdResources.fragmentContainer) instanceof InfoFragment);
        Shadows.shadowOf(host).clickMenuItem(android.R.id.home);
        assertTrue(host.isFinishing());
        return host;
    }

    private static SectionsBaseActivity sections(int items) {
        Menu menu = new Menu();
        menu.setUuid("menu-quotes");
        menu.setItemCount(items);
        Intent intent = new Intent().putExtra(BUNDLE_KEY_FRAGMENT_ID, FRAGMENT_MENU_SECTIONS).putExtra(BUNDLE_KEY_CURRENT_MENU, menu);
        return Robolectric.buildActivity(SectionsBaseActivity.class, intent).setup().get();
    }
}
