/*
 * Robolectric tests of the home screen and the host activities around it. start grants the licence
 * verdict and builds MainActivity. home prepares an offline store with a chosen layout, item
 * counts and one section, and rule checks which fragment home shows for it. The tests cover the
 * first-launch side effects, consent and options menus, menu search, opening sections by type,
 * banners per host, the exit dialog, and the update and review dialogs. AppTestSupport.setUp runs
 * before every test and again inside home, so each home case starts with fresh singletons and an
 * empty store.
 */
package com.google.android.appflow;

import static com.google.android.appflow.AppTestSupport.*;
import static com.google.android.appflow.FragmentFactory.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.*;
import android.graphics.drawable.InsetDrawable;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.*;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.JobIntentService;
import androidx.fragment.app.Fragment;

import com.evdenia.base.*;
import com.evdenia.dtos.entity.*;
import com.evdenia.dtos.entity.Menu;
import com.evdenia.home.landing.FirstLaunchDataService;
import com.evdenia.home.landing.MainActivity;
import com.evdenia.sections.giphy.GiphyActivity;
import com.evdenia.sections.imagesearch.ImageSearchActivity;
import com.evdenia.settings.SettingsActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class HomeFlowTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void before() throws Exception {
        AppTestSupport.setUp();
    }

    @Test
    public void homeDrawsOnceItsMenuListIsShown() throws Exception {
        grantLicence();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).create().get();
        // dispatchOnPreDraw returns true when a listener cancels the draw: before the menu list is
        // shown, home holds the first frame back, and afterwards it lets it draw.
        assertTrue(a.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnPreDraw());
        assertTrue(runLooperUntil(() -> shown(a) instanceof MenuListFragment, 5000));
        assertFalse(a.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnPreDraw());
        // First launch sets the not-first-launch flag and schedules the start-up job under id
        // 1101.
        assertTrue(prefs().getBooleanPref(a, "PREFKEY_IS_NOT_FIRST_LAUNCH"));
        assertNotNull(context.getSystemService(JobScheduler.class).getPendingJob(1101));
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.bannerContainer)).getChildCount());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void consentEntryRecreatesHome() throws Exception {
        MainActivity a = start();
        // Forcing the consent helper's privacy requirement to REQUIRED makes the options menu
        // offer the consent entry once the menu is rebuilt.
        field(ConsentHelper.class, "privacyOptionsRequirement").set(ConsentUtils.createConsentHelper(a), ConsentHelper.PrivacyOptionsRequirement.REQUIRED);
        a.invalidateOptionsMenu();
        runLooper(0);
        // preparing the menu again pads the icon once only
        android.view.Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        // The second prepare must not wrap the already-padded icon in another InsetDrawable.
        a.onPrepareOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        assertFalse(((InsetDrawable) menu.findItem(R.id.moreOptions).getIcon()).getDrawable() instanceof InsetDrawable);
        shadowOf(a).clickMenuItem(R.id.moreOptions);
        // The overflow popup is the newest window root, and its first item is the consent entry;
        // choosing it recreates home, so this instance is destroyed.
        String[] roots = WindowManagerGlobal.getInstance().getViewRootNames();
        firstList(WindowManagerGlobal.getInstance().getRootView(roots[roots.length - 1])).performItemClick(null, 0, 0);
        runLooper(0);
        assertTrue(a.isDestroyed());
    }

    @Test
    public void homeContentRules() throws Exception {
        // The arguments are: expected fragment id, layout, app item count, menus, items per menu,
        // section type. For example, no layout with 2 items gives the menu list, and TABBED with
        // only 1 item gives the tabbed menu.
        rule(FRAGMENT_MENU_LIST, null, 2, 0, 0, 0);
        rule(FRAGMENT_MENU_LIST, 9L, 2, 0, 0, 0);
        rule(FRAGMENT_MENU_LIST, HomeLayoutType.TABBED, 5, 0, 0, 0);
        rule(FRAGMENT_TABBED_MENU, HomeLayoutType.TABBED, 1, 0, 0, 0);
        // One item, one menu holding 2 items: the menu's sections are shown.
        rule(FRAGMENT_MENU_SECTIONS, HomeLayoutType.MENU_LIST, 1, 1, 2, 0);
        rule(FRAGMENT_MENU_LIST, HomeLayoutType.MENU_LIST, 1, 1, 1, 0);
        // one item, one menu, one section: by its type; a type with no screen of its own opens the home layout
        rule(FRAGMENT_STATIC_DATA, HomeLayoutType.MENU_LIST, 1, 1, 1, 6);
        rule(FRAGMENT_MEDIA_LIST, HomeLayoutType.MENU_LIST, 1, 1, 1, 9);
        rule(FRAGMENT_IMAGE_GALLERY, HomeLayoutType.MENU_LIST, 1, 1, 1, 5);
        rule(FRAGMENT_STORIES, HomeLayoutType.MENU_LIST, 1, 1, 1, 2);
        rule(FRAGMENT_WEB_URL, HomeLayoutType.MENU_LIST, 1, 1, 1, 3);
        rule(FRAGMENT_MENU_LIST, HomeLayoutType.MENU_LIST, 1, 1, 1, 1);
    }

    @Test
    public void tabbedHomeHasOneTabPerMenu() throws Exception {
        // Three stored menus give three tabs. The first tab lists m0's only section, whose title
        // "About" is the list item itself.
        View tabbed = shown(home(HomeLayoutType.TABBED, 4, 3, 2, 6)).requireView();
        assertEquals(3, ((TabLayout) tabbed.findViewById(R.id.section_tabs)).getTabCount());
        assertEquals("About", ((ListView) tabbed.findViewById(R.id.section_list)).getItemAtPosition(0));
    }

    @Test
    public void menuTapOpensItsSections() throws Exception {
        MenuListFragment list = menuList();
        // The app has no SEARCH_BAR tag here, so no search view is created.
        assertNull(list.searchView);
        RecyclerView rows = list.binding.recyclerView.getRecyclerView();
        // A manual layout creates the view holders, so row 0 can be found and clicked.
        rows.layout(0, 0, 720, 1280);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_menu_title).performClick();
        Intent next = shadowOf(list.activity).getNextStartedActivity();
        assertEquals(SectionsBaseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("menu-quotes", ((Menu) next.getParcelableExtra(BUNDLE_KEY_CURRENT_MENU)).getUuid());
    }

    @Test
    public void searchFromThreeCharacters() throws Exception {
        saveAppTagged("SEARCH_BAR");
        MenuListFragment list = menuList();
        assertTrue(((Toolbar) list.activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).isVisible());
        // Two characters do not filter (4 rows); three do ("Gre" leaves 1).
        list.searchView.setQuery("Gr", false);
        assertEquals(4, list.adapter.getItemCount());
        list.searchView.setQuery("Gre", false);
        assertEquals(1, list.adapter.getItemCount());
        list.searchView.setQuery("x", true);
        assertEquals(context.getString(R.string.empty_filtered_message), emptyText(list));
        list.searchView.setQuery("", false);
        list.searchView.findViewById(R.id.search_close_btn).performClick();
        // Closing the search reloads the list, so the full 4 rows return asynchronously.
        assertTrue(runLooperUntil(() -> list.adapter.getItemCount() == 4, 5000));
    }

    @Test
    public void emptyMenuListSaysSo() throws Exception {
        // Offline with an empty store, no menus can load.
        offline();
        assertEquals(context.getString(R.string.empty_list_message), emptyText(menuList()));
    }

    @Test
    public void aMenusSectionsOpenByType() throws Exception {
        SectionsBaseActivity host = sections(3);
        ListView list = host.findViewById(R.id.section_list);
        assertTrue(runLooperUntil(() -> list.getCount() == 3, 5000));
        // Row 0 opens a quotes list and row 2 opens static data, each chosen by the section's
        // type.
        list.performItemClick(null, 0, 0);
        assertEquals(FRAGMENT_QUOTES_LIST, shadowOf(host).getNextStartedActivity().getIntExtra(BUNDLE_KEY_FRAGMENT_ID, 0));
        list.performItemClick(null, 2, 0);
        assertEquals(FRAGMENT_STATIC_DATA, shadowOf(host).getNextStartedActivity().getIntExtra(BUNDLE_KEY_FRAGMENT_ID, 0));
    }

    @Test
    public void hostsShowFragmentAndBannerAsAsked() {
        start(); // gathers consent, which banners need
        // Per these checks, a ChildActivity shows a banner only when the intent asks for one. The
        // transparent-toolbar host hides its container, and the native-ads host shows a banner
        // even when not asked. A menu with 3 items gets no banner, while one with 4 does.
        assertNull(host(ChildActivity.class, false).bannerAd);
        assertNotNull(host(ChildActivity.class, true).bannerAd);
        assertEquals(View.GONE, host(TransparentToolbarChildActivity.class, false).findViewById(R.id.bannerContainer).getVisibility());
        assertNotNull(host(WithNativeAdsChildActivity.class, false).bannerAd);
        assertNull(sections(3).bannerAd);
        assertNotNull(sections(4).bannerAd);
    }

    @Test
    public void backAsksToExitAndOptionsMenuOpensScreens() throws Exception {
        MainActivity a = start();
        a.onBackPressed();
        // Back shows an exit dialog: "Stay" only closes the dialog, and "Close" finishes home.
        click(AlertDialog.BUTTON_POSITIVE, "Stay");
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || a.isFinishing());
        a.onBackPressed();
        click(AlertDialog.BUTTON_NEGATIVE, "Close");
        assertTrue(a.isFinishing());

        // The info screen's text must carry the version name and the store link.
        ChildActivity info = open(ChildActivity.class, opened(a, R.id.actionInfo, FRAGMENT_INFO));
        String text = ((TextView) shown(info).requireView()).getText().toString();
        assertTrue(text.contains("1.0.9") && text.contains("play.google"));
        assertEquals("SIMILAR", opened(a, R.id.actionSimilarApps, FRAGMENT_APP_LIST).getStringExtra(BUNDLE_KEY_APP_LIST_TYPE));
        opened(a, R.id.actionPromotedApps, FRAGMENT_APP_LIST);
        opened(a, R.id.actionMoreApps, FRAGMENT_MORE_APPS);
        opened(a, R.id.actionFavorites, FRAGMENT_FAVORITES);
        shadowOf(a).clickMenuItem(R.id.actionShareApp);
        // Sharing asks for the permission first, with the same request code the settings screen
        // handles.
        assertEquals(102, shadowOf(a).getLastRequestedPermission().requestCode);
        int[] items = {R.id.actionSettings, R.id.actionImageSearch, R.id.actionGifs};
        Class<?>[] screens = {SettingsActivity.class, ImageSearchActivity.class, GiphyActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(a).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }

        assertNotNull(appListItem(a));
        // A fresh reset, then the KIDS tag: a newly built host drops the similar-apps menu item.
        AppTestSupport.setUp();
        saveAppTagged("KIDS");
        assertNull(appListItem(open(ChildActivity.class, new Intent())));
    }

    @Test
    public void newerStoredVersionOffersUpdate() throws Exception {
        // the start-up job fetches the latest version name from the backend
        Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        // onHandleWork is protected, so it is called by reflection to run the start-up job inline
        // instead of through the scheduler.
        work.setAccessible(true);
        work.invoke(Robolectric.buildService(FirstLaunchDataService.class).create().get(), new Intent());
        assertTrue(runLooperUntil(() -> prefs().getStringPref(context, "PREFKEY_APP_VERSION_NAME") != null, 5000));
        MainActivity a = start();
        // The stored version name differs from the installed one, so home offers an update to its
        // own store page.
        click(AlertDialog.BUTTON_POSITIVE, "Update");
        assertEquals("market://details?id=" + context.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void reviewDialogEveryFifthLaunch() throws Exception {
        // Counter 4: this launch shows no review dialog, and the next launch shows it.
        prefs().putStringPref(context, "LAUNCH_COUNTER", "4");
        start();
        assertNull(ShadowDialog.getLatestDialog());
        MainActivity a = start();
        click(AlertDialog.BUTTON_POSITIVE, "Rate now");
        assertEquals("market://details?id=com.example.engineersdaygreetingquotes", shadowOf(a).getNextStartedActivity().getDataString());
        // Rating stores 1 here; a later launch at counter 10 then adds no dialog, so only the one
        // already shown is counted.
        assertEquals(1, prefs().getIntPref(context, "SHOW_APP_REVIEW_DIALOG"));
        prefs().putStringPref(context, "LAUNCH_COUNTER", "10");
        start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static MainActivity start() {
        grantLicence();
        return open(MainActivity.class, null);
    }

    /** Offline: app, menus m0… and a section of m0 from the store. */
    private MainActivity home(Long layout, int items, int menus, int menuItems, long sectionType) throws Exception {
        // home is called many times within one test, so each call resets the singletons and store;
        // offline forces everything to come from the store, and the first-launch flag skips
        // first-launch work.
        AppTestSupport.setUp();
        offline();
        prefs().putStringPref(context, "PREFKEY_IS_NOT_FIRST_LAUNCH", "true");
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
        // A section type of 0 saves no section at all.
        store.saveSectionsByMenuUuid(sectionType > 0 ? Collections.singletonList(section) : null);
        MainActivity a = start();
        // Waits up to 2 s for a fragment, then 100 ms more so its own loading settles.
        runLooperUntil(() -> shown(a) != null, 2000);
        runLooper(100);
        return a;
    }

    private void offline() {
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static ImageShareHelper prefs() {
        return AppServices.getInstance().getImageShareHelper();
    }

    private static void saveAppTagged(String tag) {
        App app = AppServices.getInstance().getApp();
        app.setTags(Collections.singletonList(tag));
        AppServices.getInstance().getFavoritesStore().saveApp(app);
    }

    private static Fragment shown(Activity a) {
        return ((BaseAdActivity) a).getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private void rule(int shownId, Long layout, int items, int menus, int menuItems, long sectionType) throws Exception {
        Fragment shown = shown(home(layout, items, menus, menuItems, sectionType));
        // -1 stands for "no fragment shown", which no fragment id is.
        assertEquals(shownId, shown == null ? -1 : shown.requireArguments().getInt(BUNDLE_KEY_FRAGMENT_ID));
    }

    private static MenuListFragment menuList() throws Exception {
        MenuListFragment list = (MenuListFragment) shown(open(ChildActivity.class, new Intent().putExtra(BUNDLE_KEY_FRAGMENT_ID, FRAGMENT_MENU_LIST)));
        // Returns only after the list's refresh spinner stops, up to 5 s.
        runLooperUntil(() -> !list.binding.recyclerView.getSwipeToRefresh().isRefreshing(), 5000);
        return list;
    }

    private static String emptyText(MenuListFragment list) {
        return ((TextView) list.binding.recyclerView.getEmptyView().findViewById(R.id.emptyListText)).getText().toString();
    }

    private static SectionsBaseActivity sections(int items) {
        Menu menu = new Menu();
        menu.setUuid("menu-quotes");
        menu.setItemCount(items);
        return open(SectionsBaseActivity.class, new Intent().putExtra(BUNDLE_KEY_FRAGMENT_ID, FRAGMENT_MENU_SECTIONS).putExtra(BUNDLE_KEY_CURRENT_MENU, menu));
    }

    private static BaseAdActivity host(Class<? extends BaseAdActivity> type, boolean banner) {
        // Every host is opened on the info fragment, then the home button must finish it.
        BaseAdActivity host = open(type, new Intent().putExtra(BUNDLE_KEY_FRAGMENT_ID, FRAGMENT_INFO).putExtra(BUNDLE_KEY_SHOW_BOTTOM_BANNER, banner));
        assertTrue(shown(host) instanceof InfoFragment);
        shadowOf(host).clickMenuItem(android.R.id.home);
        assertTrue(host.isFinishing());
        return host;
    }

    private static MenuItem appListItem(Activity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.actionSimilarApps);
    }

    private static void click(int which, String label) throws Exception {
        // Idles first so the dialog is on screen, checks the button label, and idles again so the
        // click's effects land.
        runLooper(0);
        Button button = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
        assertEquals(label, button.getText().toString());
        button.performClick();
        runLooper(0);
    }

    private static Intent opened(MainActivity a, int item, int fragmentId) {
        shadowOf(a).clickMenuItem(item);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(fragmentId, next.getIntExtra(BUNDLE_KEY_FRAGMENT_ID, 0));
        return next;
    }

    private static ListView firstList(View view) {
        // Descends through first children only, so the list must sit on that path; a non-list leaf
        // on the way would fail the cast.
        return view instanceof ListView ? (ListView) view : firstList(((ViewGroup) view).getChildAt(0));
    }
}
