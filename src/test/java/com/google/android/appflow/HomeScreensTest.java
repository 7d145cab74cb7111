package com.google.android.appflow;

import static com.google.android.appflow.FragmentFactory.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.evdenia.base.ChildActivity;
import com.evdenia.base.SectionsBaseActivity;
import com.evdenia.dtos.entity.*;
import com.evdenia.home.landing.MainActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The menu list, a menu's sections, and the home screen's exit, options, update and review. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
    }

    @Test
    public void menuListShowsMenusByPositionAndATapOpensTheirSections() throws Exception {
        MenuListFragment list = menuList();
        assertNull(list.searchView);
        RecyclerView rows = list.binding.recyclerView.getRecyclerView();
        rows.layout(0, 0, 720, 1280);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_menu_title).performClick();
        Intent next = Shadows.shadowOf(list.activity).getNextStartedActivity();
        assertEquals(SectionsBaseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(FRAGMENT_MENU_SECTIONS, next.getIntExtra(BUNDLE_KEY_FRAGMENT_ID, 0));
        assertEquals("menu-quotes", ((Menu) next.getParcelableExtra(BUNDLE_KEY_CURRENT_MENU)).getUuid());
    }

    @Test
    public void searchFromThreeCharactersOrOnSubmitAndCloseReloads() throws Exception {
        App app = AppServices.getInstance().getApp();
        app.setTags(Collections.singletonList("SEARCH_BAR"));
        AppServices.getInstance().getFavoritesStore().saveApp(app);
        MenuListFragment list = menuList();
        list.searchView.setQuery("Gr", false);
        assertEquals(4, list.adapter.getItemCount());
        list.searchView.setQuery("Gre", false);
        assertEquals(1, list.adapter.getItemCount());
        list.searchView.setQuery("x", true);
        assertEquals(context.getString(R.string.empty_filtered_message), emptyText(list));
        list.searchView.setQuery("", false);
        list.searchView.findViewById(R.id.search_close_btn).performClick();
        assertTrue(AppTestSupport.runLooperUntil(() -> list.adapter.getItemCount() == 4, 5000));
    }

    @Test
    public void emptyMenuListSaysSo() throws Exception {
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(context.getString(R.string.empty_list_message), emptyText(menuList()));
    }

    @Test
    public void aMenusSectionsOpenByType() throws Exception {
        Menu menu = new Menu();
        menu.setUuid("menu-quotes");
        menu.setItemCount(3);
        Intent intent = new Intent().putExtra(BUNDLE_KEY_FRAGMENT_ID, FRAGMENT_MENU_SECTIONS).putExtra(BUNDLE_KEY_CURRENT_MENU, menu);
        SectionsBaseActivity host = Robolectric.buildActivity(SectionsBaseActivity.class, intent).setup().get();
        ListView sections = host.findViewById(R.id.t4_list);
        assertTrue(AppTestSupport.runLooperUntil(() -> sections.getCount() == 3, 5000));
        assertEquals(FRAGMENT_QUOTES_LIST, openedSection(host, sections, 0));
        assertEquals(FRAGMENT_STATIC_DATA, openedSection(host, sections, 2));
    }

    @Test
    public void backAsksToExitStayKeepsTheAppCloseFinishesIt() throws Exception {
        MainActivity a = start();
        a.onBackPressed();
        click(AlertDialog.BUTTON_POSITIVE, "Stay");
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || a.isFinishing());
        a.onBackPressed();
        click(AlertDialog.BUTTON_NEGATIVE, "Close");
        assertTrue(a.isFinishing());
    }

    @Test
    public void optionsMenuOpensInfoShareAppListsAndFavourites() throws Exception {
        MainActivity a = start();
        assertTrue(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(IdResources.actionSimilarApps).isVisible());
        ChildActivity info = Robolectric.buildActivity(ChildActivity.class, opened(a, IdResources.actionInfo, FRAGMENT_INFO)).setup().get();
        String text = ((TextView) info.getSupportFragmentManager().findFragmentById(IdResources.fragmentContainer).requireView()).getText().toString();
        assertTrue(text, text.contains("1.0.9") && text.contains("https://play.google.com/store/apps/details?id="));
        assertEquals("SIMILAR", opened(a, IdResources.actionSimilarApps, FRAGMENT_APP_LIST).getStringExtra(BUNDLE_KEY_APP_LIST_TYPE));
        assertEquals("PROMOTED", opened(a, IdResources.actionPromotedApps, FRAGMENT_APP_LIST).getStringExtra(BUNDLE_KEY_APP_LIST_TYPE));
        opened(a, IdResources.actionMoreApps, FRAGMENT_MORE_APPS);
        opened(a, IdResources.actionFavorites, FRAGMENT_FAVORITES);
        Shadows.shadowOf(a).clickMenuItem(IdResources.actionShareApp);
        assertEquals(102, Shadows.shadowOf(a).getLastRequestedPermission().requestCode);
    }

    @Test
    public void kidsAppHasNoAppListItems() {
        App app = AppServices.getInstance().getApp();
        app.setTags(Collections.singletonList("KIDS"));
        AppServices.getInstance().getFavoritesStore().saveApp(app);
        ChildActivity child = Robolectric.buildActivity(ChildActivity.class).setup().get();
        assertNull(((Toolbar) child.findViewById(R.id.toolbar)).getMenu().findItem(IdResources.actionSimilarApps));
    }

    @Test
    public void notFromTheStoreAStoredNewerVersionOffersTheStorePage() throws Exception {
        prefs().putStringPref(context, "PREFKEY_APP_VERSION_NAME", "1.0.9");
        start();
        assertNull(ShadowDialog.getLatestDialog());
        prefs().putStringPref(context, "PREFKEY_APP_VERSION_NAME", "1.1.0");
        MainActivity a = start();
        click(AlertDialog.BUTTON_POSITIVE, "Update");
        assertEquals("market://details?id=" + context.getPackageName(), Shadows.shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void reviewDialogOnEveryFifthLaunchUntilRated() throws Exception {
        prefs().putStringPref(context, "LAUNCH_COUNTER", "4");
        start();
        assertNull(ShadowDialog.getLatestDialog());
        MainActivity a = start();
        click(AlertDialog.BUTTON_POSITIVE, "Rate now");
        assertEquals("market://details?id=com.example.engineersdaygreetingquotes", Shadows.shadowOf(a).getNextStartedActivity().getDataString());
        assertEquals(1, prefs().getIntPref(context, "SHOW_APP_REVIEW_DIALOG"));
        prefs().putStringPref(context, "LAUNCH_COUNTER", "10");
        start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    private static MainActivity start() throws Exception {
        AppTestSupport.grantLicence();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.runLooper(200);
        return a;
    }

    private static MenuListFragment menuList() throws Exception {
        ChildActivity host = Robolectric.buildActivity(ChildActivity.class, new Intent().putExtra(BUNDLE_KEY_FRAGMENT_ID, FRAGMENT_MENU_LIST)).setup().get();
        MenuListFragment list = (MenuListFragment) host.getSupportFragmentManager().findFragmentById(IdResources.fragmentContainer);
        AppTestSupport.runLooperUntil(() -> !list.binding.recyclerView.getSwipeToRefresh().isRefreshing(), 5000);
        return list;
    }

    private static String emptyText(MenuListFragment list) {
        return ((TextView) list.binding.recyclerView.getEmptyView().findViewById(IdResources.emptyListText)).getText().toString();
    }

    private static int openedSection(SectionsBaseActivity host, ListView sections, int position) {
        sections.performItemClick(null, position, 0);
        Intent next = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(sections.getItemAtPosition(position), ((Section) next.getParcelableExtra(BUNDLE_KEY_CURRENT_SECTION)).getTitle());
        return next.getIntExtra(BUNDLE_KEY_FRAGMENT_ID, 0);
    }

    private static ImageShareHelper prefs() {
        return AppServices.getInstance().getPreferences();
    }

    private static void click(int which, String label) throws Exception {
        AppTestSupport.runLooper(0);
        Button button = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
        assertEquals(label, button.getText().toString());
        button.performClick();
        AppTestSupport.runLooper(0);
    }

    private static Intent opened(MainActivity a, int item, int fragmentId) {
        ShadowActivity shadow = Shadows.shadowOf(a);
        shadow.clickMenuItem(item);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(fragmentId, next.getIntExtra(BUNDLE_KEY_FRAGMENT_ID, 0));
        return next;
    }
}
