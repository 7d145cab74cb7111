package com.evdenia.home.landing;

import static com.google.android.appflow.FragmentFactory.*;
import static org.junit.Assert.*;

import android.app.job.JobScheduler;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.*;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.JobIntentService;
import androidx.fragment.app.Fragment;

import com.evdenia.dtos.entity.*;
import com.evdenia.dtos.entity.Menu;
import com.google.android.appflow.*;
import com.google.android.material.tabs.TabLayout;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeFlowTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
    }

    @Test
    public void homeShowsBannerAndMenuListAndDrawsOnceItIsShown() throws Exception {
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear(); // it keeps an earlier test's JobScheduler
        MainActivity a = start();
        ViewTreeObserver observer = a.findViewById(android.R.id.content).getViewTreeObserver();
        assertTrue(observer.dispatchOnPreDraw());
        assertTrue(AppTestSupport.runLooperUntil(() -> a.fragmentReady, 5000));
        assertFalse(observer.dispatchOnPreDraw());
        assertTrue(shown(a) instanceof MenuListFragment);
        assertTrue(AppServices.getInstance().getPreferences().getBooleanPref(a, "PREFKEY_IS_NOT_FIRST_LAUNCH"));
        JobScheduler jobs = (JobScheduler) a.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(jobs.getPendingJob(FirstLaunchDataService.JOB_ID));
        assertEquals(1, a.binding.bannerContainer.getChildCount());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void consentEntryOpensPrivacyFormThenRecreates() throws Exception {
        MainActivity a = start();
        Field requirement = ConsentHelper.class.getDeclaredField("privacyOptionsRequirement");
        requirement.setAccessible(true);
        requirement.set(ConsentUtils.createConsentHelper(a), ConsentHelper.PrivacyOptionsRequirement.REQUIRED);
        a.invalidateOptionsMenu();
        AppTestSupport.runLooper(0);
        Shadows.shadowOf(a).clickMenuItem(IdResources.moreOptions);
        String[] roots = WindowManagerGlobal.getInstance().getViewRootNames();
        findList(WindowManagerGlobal.getInstance().getRootView(roots[roots.length - 1])).performItemClick(null, 0, 0);
        AppTestSupport.runLooper(0);
        assertTrue(a.isDestroyed());
    }

    @Test
    public void tabbedHomeHasOneTabPerMenuAndListsTheSelectedMenusSections() throws Exception {
        View tabbed = shown(home(2L, 3, 3, 2, 6)).requireView();
        assertEquals(3, ((TabLayout) tabbed.findViewById(R.id.t4_tabs)).getTabCount());
        assertEquals("About", ((ListView) tabbed.findViewById(R.id.t4_list)).getItemAtPosition(0));
    }

    @Test
    public void homeContentRules() throws Exception {
        assertEquals(FRAGMENT_MENU_LIST, shownId(home(null, 2, 0, 0, 0)));
        assertEquals(FRAGMENT_MENU_LIST, shownId(home(9L, 2, 0, 0, 0)));
        assertEquals(FRAGMENT_TABBED_MENU, shownId(home(2L, 4, 0, 0, 0)));
        assertEquals(FRAGMENT_MENU_LIST, shownId(home(2L, 5, 0, 0, 0)));
        assertEquals(FRAGMENT_TABBED_MENU, shownId(home(2L, 1, 0, 0, 0)));
        assertEquals(FRAGMENT_MENU_SECTIONS, shownId(home(1L, 1, 1, 2, 0)));
        assertEquals(FRAGMENT_MENU_LIST, shownId(home(1L, 1, 1, 1, 0)));
        // one item, one menu of one section: that section by its type
        assertEquals(FRAGMENT_STATIC_DATA, shownId(home(1L, 1, 1, 1, 6)));
        assertEquals(FRAGMENT_MEDIA_LIST, shownId(home(1L, 1, 1, 1, 9)));
        assertEquals(FRAGMENT_IMAGE_GALLERY, shownId(home(1L, 1, 1, 1, 5)));
        assertEquals(FRAGMENT_STORIES, shownId(home(1L, 1, 1, 1, 2)));
        assertEquals(FRAGMENT_WEB_URL, shownId(home(1L, 1, 1, 1, 3)));
        assertEquals(-1, shownId(home(1L, 1, 1, 1, 1)));
    }

    private static MainActivity start() {
        AppTestSupport.grantLicence();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Offline: the app, its menus m0… (menuItems each) and one section of m0 come from the store. */
    private static MainActivity home(Long layout, int items, int menus, int menuItems, long sectionType) throws Exception {
        AppTestSupport.setUp();
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppServices.getInstance().getPreferences().putStringPref(context, "PREFKEY_IS_NOT_FIRST_LAUNCH", "true");
        FavoritesStore store = AppServices.getInstance().getFavoritesStore();
        App app = AppServices.getInstance().getApp();
        app.setHomeLayoutType(layout);
        app.setItemCount(items);
        store.saveApp(app);
        for (int i = 0; i < menus; i++) {
            Menu menu = new Menu();
            menu.setUuid("m" + i);
            menu.setAppUuid(app.getUuid());
            menu.setItemCount(menuItems);
            store.saveMenus(Collections.singletonList(menu));
        }
        Section section = new Section();
        section.setUuid("s0");
        section.setMenuUuid("m0");
        section.setTitle("About");
        section.setSectionType(sectionType);
        store.saveSectionsByMenuUuid(sectionType > 0 ? Collections.singletonList(section) : null);
        MainActivity a = start();
        AppTestSupport.runLooperUntil(() -> a.fragmentReady, 2000);
        AppTestSupport.runLooper(100);
        return a;
    }

    private static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(IdResources.fragmentContainer);
    }

    private static int shownId(MainActivity a) {
        return shown(a) == null ? -1 : shown(a).requireArguments().getInt(BUNDLE_KEY_FRAGMENT_ID);
    }

    private static ListView findList(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return view instanceof ListView ? (ListView) view : null;
    }
}
