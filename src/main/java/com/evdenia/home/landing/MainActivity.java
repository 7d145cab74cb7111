/*
 * Builds the home screen once startup checks pass and holds back drawing until the first content
 * fragment is shown. onCreate starts the ad-consent flow and then a chain of asynchronous loads:
 * app, then menus, then sections. Each step either goes one level deeper or stops at openContent,
 * which picks a fragment-opening call on FragmentFactory. The callback passed to loadApp travels
 * unchanged down this chain; when it fires it replaces the fragment container and sets
 * fragmentReady. The pre-draw listener installed in onCreate reads that flag to let the first
 * frame through.
 */
package com.evdenia.home.landing;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import androidx.appcompat.widget.PopupMenu;
import com.google.android.appflow.AppIntegrity;
import com.google.android.appflow.AppServices;
import com.google.android.appflow.BaseAdActivity;
import com.google.android.appflow.ConsentCallback;
import com.google.android.appflow.ConsentFormError;
import com.google.android.appflow.ConsentForms;
import com.google.android.appflow.DataRepository;
import com.google.android.appflow.FragmentFactory;
import com.google.android.appflow.FragmentResult;
import com.google.android.appflow.HomeActivity;
import com.google.android.appflow.HomeLayoutType;
import androidx.core.splashscreen.SplashScreen;
import com.google.android.appflow.MainScreenBinding;
import com.google.android.appflow.MenuResources;
import androidx.appcompat.app.AppCompatDelegate;
import com.google.android.appflow.SectionType;
import com.google.android.appflow.ThemeResolver;
import com.google.android.appflow.IdResources;
import com.evdenia.dtos.entity.App;
import com.evdenia.dtos.entity.Menu;
import com.evdenia.dtos.entity.Section;

import java.lang.reflect.Method;
import java.util.List;

public class MainActivity extends HomeActivity {
    /**
     * Inflated in onCreate; the consent callback and the menu code read its toolbar and banner
     * views.
     */
    MainScreenBinding binding;

    /**
     * Stays null on a new instance until onCreate enqueues the first-launch work; together with a
     * null savedInstanceState it limits that work to a fresh start.
     */
    Intent launchIntent = null;

    /**
     * Written by the content callback and read by the pre-draw listener; while it is false every
     * frame is cancelled.
     */
    boolean fragmentReady = false;
    /**
     * Filled from AppServices by applyTheme or from the load result in onAppLoaded; the branching
     * in openContent and openHomeLayout reads it.
     */
    private App app;

    @Override
    public String getScreenTitle() {
        return  "Engineers Day Greeting Quotes";
    }

    @Override
    public void applyTheme() {
        // applyTheme can run before the load finishes, so the shared App is used until onAppLoaded
        // sets the loaded one.
        if (app == null) {
            app = AppServices.getInstance().getApp();
        }
        // With no App at all, the theme id is resolved from the fixed value 15.
        setTheme(ThemeResolver.getThemeResId(app != null ? app.getThemeType() : 15L));
        // Dark mode is forced no matter which theme was resolved.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of finishing at once; the toolbar home button instead
        // goes through super.onBackPressed.
        AppServices.getInstance().getAppFlowHelper().showExitConfirmation(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android throws if onCreate returns without calling super.onCreate, so the failed-check
        // branch calls it before finish().
        if (AppIntegrity.getCachedResult() == null && AppIntegrity.check(this) == null) {
            FragmentFactory.getInstance().startFallbackScreen(this, 1);
            super.onCreate(savedInstanceState);
            this.finish();
            return;
        }
        // While the flag is absent, the favorites store gets its first-launch call and the flag is
        // written, so later launches skip the block.
        if (!AppServices.getInstance().getImageShareHelper().getBooleanPref(MainActivity.this, "PREFKEY_IS_NOT_FIRST_LAUNCH")) {
            AppServices.getInstance().getImageShareHelper().putStringPref(MainActivity.this, "PREFKEY_IS_NOT_FIRST_LAUNCH", "true");
            AppServices.getInstance().getFavoritesStore().onFirstLaunch();
        }

        // The splash screen is installed before super.onCreate, the order the androidx splash
        // library requires.
        SplashScreen splash = SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);

        // The listener is added before content is set, so no frame is drawn until a fragment
        // exists.
        deferDrawUntilReady(splash);
        binding = MainScreenBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Stores the current time in epoch milliseconds, as a string, under the popup-ads
        // last-displayed key.
        AppServices.getInstance().getImageShareHelper().putStringPref(this, "PREFKEY_POPUP_ADS_LASTDISPLAYED_TIME", String.valueOf(System.currentTimeMillis()));

        setSupportActionBar(binding.toolbar);

        // The banner loads whether consent succeeded or not. On success the options menu is
        // rebuilt so moreOptions reflects isPrivacyOptionsRequired.
        AppServices.getInstance().getAdManager().initConsent(this, new ConsentCallback() {
            @Override
            public void onComplete(boolean isSuccess)  {
                AppServices.getInstance().getLogger().log("DrawerMenuActivity", "setupGoogleMobileAdsConsent isSuccess=" + isSuccess);
                showBannerAdAndTrack(binding.bannerContainer, binding.bannerPlaceholder, null);
                if (isSuccess) {
                    invalidateOptionsMenu();
                }
            }
        });

        // A bundle without a fragment id yields -1. fragmentReady is set only after replaceFragment,
        // which releases the held-back drawing.
        loadApp((result) -> {
            // The Bundle cast relies on the FragmentFactory open call handing a Bundle to this
            // callback.
            Bundle bundle = (Bundle) result;
            int fragmentId = bundle.getInt("BUNDLE_KEY_FRAGMENT_ID", -1);
            Fragment fragment = FragmentFactory.getInstance().createFragment(MainActivity.this, fragmentId, bundle);
            AppServices.getInstance().getAppFlowHelper().replaceFragment(MainActivity.this, IdResources.fragmentContainer, fragment);
            fragmentReady = true;
        });

        if (savedInstanceState == null && launchIntent == null) {
            // Only on a fresh start, not when the activity is recreated
            launchIntent = new Intent();
            launchIntent.setAction("");
            FirstLaunchDataService.enqueueWork(MainActivity.this, launchIntent);
        }
    }

    /**
     * The result of the app load is always routed to onAppLoaded with the same handler.
     */
    private void loadApp(FragmentResult.Callback resultHandler) {
        DataRepository.getInstance().loadApp(this, "YOUR_APP_ID", (result, error) -> {
            onAppLoaded(resultHandler, (App) result, error);
        });
    }

    /**
     * The load error is not checked; a null result falls back to the shared App. Only an App with
     * exactly one item goes on to load menus.
     */
    private void onAppLoaded(FragmentResult.Callback resultHandler, App result, String error) {
        app = result;
        if (app == null) {
            app = AppServices.getInstance().getApp();
        }
        applyTheme();
        // For example, an item count of 3 goes straight to openContent(null, null) and so to the
        // home layout.
        if (app != null && app.getItemCount().intValue() == 1) {
            DataRepository.getInstance().loadMenus(this, app.getUuid(), null, (menus, menusError) -> {
                onMenusLoaded(resultHandler, (List) menus, menusError);
            });
        } else {
            openContent(null, null, resultHandler);
        }
    }

    /**
     * Only the first menu counts: if it has exactly one item, its sections are loaded; otherwise
     * that menu is opened directly. No menus means the home layout.
     */
    private void onMenusLoaded(FragmentResult.Callback resultHandler, List menus, String error) {
        if (menus != null && menus.size() > 0) {
            if (((Menu) menus.get(0)).getItemCount().equals(Integer.valueOf(1))) {
                DataRepository.getInstance().loadSections(this, ((Menu) menus.get(0)).getUuid(), null, (sections, sectionsError) -> {
                    onMenusAndSectionsLoaded(menus, resultHandler, (List) sections, sectionsError);
                });
            } else {
                openContent((Menu) menus.get(0), null, resultHandler);
            }
        } else {
            openContent(null, null, resultHandler);
        }
    }

    /**
     * The first section, if any, is opened together with the first menu; an empty or null list
     * falls back to the home layout.
     */
    private void onMenusAndSectionsLoaded(List menus, FragmentResult.Callback resultHandler, List sections, String error) {
        if (sections != null && sections.size() > 0) {
            openContent((Menu) menus.get(0), (Section) sections.get(0), resultHandler);
        } else {
            openContent(null, null, resultHandler);
        }
    }

    /**
     * Re-checks the one-item rule so that a null menu or a multi-item app always lands on the home
     * layout. Example: one item, menu M, section null opens M as a menu.
     */
    private boolean openContent(Menu menu, Section section, FragmentResult.Callback resultHandler) {
        if (app != null && app.getItemCount().intValue() == 1 && menu != null) {
            if (section != null) {
                return openSection(this, section, resultHandler);
            } else {
                return FragmentFactory.getInstance().openMenu(this, menu, resultHandler);
            }
        } else {
            return openHomeLayout(resultHandler);
        }
    }

    /**
     * A null layout type, MENU_LIST, or any unrecognized type opens the menu list. TABBED opens
     * tabs only for up to 4 items, so an item count of 5 gives the menu list and 4 gives tabs.
     */
    private boolean openHomeLayout(FragmentResult.Callback resultHandler) {
        boolean result;
        if(app.getHomeLayoutType() != null) {
            if (app.getHomeLayoutType().equals(HomeLayoutType.MENU_LIST)) {
                result = FragmentFactory.getInstance().openMenuList(this, resultHandler);
            } else if (app.getHomeLayoutType().equals(HomeLayoutType.TABBED)) {
                if (app.getItemCount() != null && app.getItemCount().intValue() > 4) {
                    result = FragmentFactory.getInstance().openMenuList(this, resultHandler);
                } else {
                    result = FragmentFactory.getInstance().openTabbedMenu(this, resultHandler);
                }
            } else {
                AppServices.getInstance().getLogger().log("DrawerMenuActivity", "getHomeLayoutType is null so opening default menu list");
                result = FragmentFactory.getInstance().openMenuList(this, resultHandler);
            }
        } else {
            AppServices.getInstance().getLogger().log("DrawerMenuActivity", "getHomeLayoutType is null so opening default menu list");
            result = FragmentFactory.getInstance().openMenuList(this, resultHandler);
        }
        return result;
    }

    /**
     * Dispatches on the numeric section type compared as Long. The sound, audio, ringtone and PDF
     * types share one branch.
     */
    private boolean openSection(BaseAdActivity context, Section currentSection, FragmentResult.Callback resultHandler) {
        Long sectionType = currentSection.getSectionType();
        if (sectionType.equals(Long.valueOf(SectionType.SECTION_STATIC_DATA.getValue()))) {
            return FragmentFactory.getInstance().openStaticData(context, currentSection, false, resultHandler);
        } else if (sectionType.equals(Long.valueOf(SectionType.SECTION_SOUNDS.getValue())) || sectionType.equals(Long.valueOf(SectionType.SECTION_AUDIO.getValue())) || sectionType.equals(Long.valueOf(SectionType.SECTION_RINGTONE.getValue())) || sectionType.equals(Long.valueOf(SectionType.SECTION_PDF.getValue()))) {
            // The home layout is opened before the media list; only openMediaList's return value
            // is passed back.
            openHomeLayout(resultHandler);
            return FragmentFactory.getInstance().openMediaList(context, null, currentSection, false, resultHandler);
        } else if (sectionType.equals(Long.valueOf(SectionType.SECTION_IMAGEGALLERY.getValue()))) {
            return FragmentFactory.getInstance().openImageGallery(context, currentSection, false, resultHandler);
        } else if (sectionType.equals(Long.valueOf(SectionType.SECTION_STORY.getValue()))) {
            return FragmentFactory.getInstance().openStory(context, currentSection, false, resultHandler);
        } else if (sectionType.equals(Long.valueOf(SectionType.SECTION_WEB_URL.getValue()))) {
            return FragmentFactory.getInstance().openWebUrl(context, currentSection, false, resultHandler);
        } else {
            // Other section types open the home layout, so that a fragment is shown and drawing
            // is released.
            return openHomeLayout(resultHandler);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(MenuResources.main, menu);

        // moreOptions is shown only when the ad manager reports that privacy options are required;
        // invalidateOptionsMenu in the consent callback re-runs this check.
        MenuItem item = menu.findItem(IdResources.moreOptions);
        item.setVisible(AppServices.getInstance().getAdManager().isPrivacyOptionsRequired());

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        } else if (item.getItemId() == IdResources.moreOptions) {
            // Looks up the toolbar view of the action item to anchor the popup; if the item has no
            // view of its own, the lookup returns null and no popup is shown.
            View menuItemView = findViewById(item.getItemId());
            if (menuItemView != null) {
                PopupMenu popup = new PopupMenu(MainActivity.this, menuItemView);
                popup.getMenuInflater().inflate(MenuResources.moreOptionsPopup, popup.getMenu());
                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == IdResources.consentSettings) {
                            // Opens the privacy options form. After it closes, any error message
                            // is shown and the activity is recreated so the screen is rebuilt
                            // under the new consent.
                            AppServices.getInstance().getAdManager().showPrivacyOptions(MainActivity.this, new ConsentForms.OnDismissedListener() {
                                @Override
                                public void onDismissed(ConsentFormError formError) {
                                    if (formError != null) {
                                        showMessage(formError.getMessage());
                                    }
                                    recreate();
                                }
                            });
                            return true;
                        }
                        return false;
                    }
                });
            }
        }
        // The moreOptions case also falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {

        // Makes the icons of the overflow menu visible
        if (menu != null) {
            // setOptionalIconsVisible is not public API, so it is called by reflection and only on
            // a menu whose class is named MenuBuilder. Any failure is logged and the menu is shown
            // without icons.
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                    Log.e(this.getClass().getSimpleName(), "onMenuOpened...unable to set icons for overflow menu", e);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    // Holds back drawing until the first fragment has been shown
    private void deferDrawUntilReady(SplashScreen splash) {
        // Returning false from onPreDraw cancels that frame. Once fragmentReady is true, the
        // listener removes itself and returns true, so it is not consulted again.
        final View content = findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (fragmentReady) {
                            content.getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
    }
}
