/*
 * Turns each navigation request into a Bundle that names a screen by fragment id, then either
 * passes that Bundle to the caller's FragmentResult.Callback or starts a host activity with it as
 * intent extras. Every fragment screen is built by buildBundle, which sets the id, a non-null
 * title and the bottom-banner flag, and then goes through deliver or startHost. A host later
 * passes those extras back to createFragment, which maps the id to a fragment class. Settings, two
 * other activities, the share screen, the fallback screen and the store page skip the Bundle and
 * start their own intents. The single instance keeps no mutable state, so its methods may be
 * called in any order.
 */
package com.google.android.appflow;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evdenia.base.ChildActivity;
import com.evdenia.base.SectionsBaseActivity;
import com.evdenia.base.TransparentToolbarChildActivity;
import com.evdenia.base.WithNativeAdsChildActivity;
import com.evdenia.dtos.entity.MediaFile;
import com.evdenia.dtos.entity.Menu;
import com.evdenia.dtos.entity.Section;
import com.evdenia.dtos.models.ShareActivityPayloadDto;
import com.evdenia.fallback.FallbackActivity;
import com.evdenia.sections.giphy.GiphyActivity;
import com.evdenia.sections.imagesearch.ImageSearchActivity;
import com.evdenia.settings.SettingsActivity;
import com.evdenia.widget.ShareContentActivity;

/**
 * The app's one navigation point. Every screen is a fragment named by a fragment id; the open*
 * methods build the Bundle that names it and either hand that Bundle back to the caller (which
 * shows the fragment in its own container) or start a host activity with the Bundle as extras.
 * The hosts read the BUNDLE_KEY_FRAGMENT_ID extra and call createFragment.
 */
public class FragmentFactory {

    /*=========================================================================
     * Bundle keys, as the host activities and fragments read them
     *========================================================================= */
    public static final String BUNDLE_KEY_FRAGMENT_ID = "BUNDLE_KEY_FRAGMENT_ID";
    /**
     * buildBundle always stores a string here, the empty string when the title is null.
     */
    public static final String BUNDLE_KEY_SCREEN_TITLE = "BUNDLE_KEY_SCREEN_TITLE";
    /**
     * Present only when openMenu or openMediaList got a non-null menu; otherwise the key is
     * absent.
     */
    public static final String BUNDLE_KEY_CURRENT_MENU = "BUNDLE_KEY_CURRENT_MENU";
    /**
     * Present only when a non-null section was passed; the no-section forms leave it out, so a
     * reader gets null.
     */
    public static final String BUNDLE_KEY_CURRENT_SECTION = "BUNDLE_KEY_CURRENT_SECTION";
    /**
     * buildBundle sets this to true for every screen; only openMediaDetails overwrites it with
     * false.
     */
    public static final String BUNDLE_KEY_SHOW_BOTTOM_BANNER = "BUNDLE_KEY_SHOW_BOTTOM_BANNER";
    public static final String BUNDLE_KEY_QUOTE = "BUNDLE_KEY_QUOTE";
    public static final String BUNDLE_KEY_MEDIA_FILE = "BUNDLE_KEY_MEDIA_FILE";
    /**
     * Holds the AppListType name as a string, e.g. "SIMILAR", not the enum; openAppList writes
     * "PROMOTED" for a null type.
     */
    public static final String BUNDLE_KEY_APP_LIST_TYPE = "BUNDLE_KEY_APP_LIST_TYPE";
    /**
     * Used only by startFallbackScreen, as a plain int intent extra with no fragment id beside it.
     */
    public static final String BUNDLE_KEY_FALLBACK_REASON = "BUNDLE_KEY_FALLBACK_REASON";
    /** The ShareContentActivity extra holding the ShareActivityPayloadDto. */
    public static final String EXTRA_PAYLOAD = "PAYLOAD";

    /*=========================================================================
     * Fragment ids (-1 means "no fragment" to the hosts)
     *========================================================================= */
    public static final int FRAGMENT_MENU_LIST = 1;
    /**
     * Ids 2 and 3 both build MenuSectionsFragment in createFragment; only the id carried in the
     * Bundle differs.
     */
    public static final int FRAGMENT_TABBED_MENU = 2;
    public static final int FRAGMENT_MENU_SECTIONS = 3;
    public static final int FRAGMENT_QUOTES_DETAIL = 4;
    public static final int FRAGMENT_QUOTES_LIST = 5;
    public static final int FRAGMENT_STORIES = 6;
    /**
     * For ids 7 and 8, createFragment builds SectionPageFragment when the Bundle names an item,
     * and otherwise falls through to the section list.
     */
    public static final int FRAGMENT_WEB_URL = 7;
    public static final int FRAGMENT_HTML_TEMPLATE = 8;
    public static final int FRAGMENT_STATIC_DATA = 9;
    public static final int FRAGMENT_CONTACTS = 10;
    public static final int FRAGMENT_FAVORITES = 11;
    public static final int FRAGMENT_IMAGE_GALLERY = 12;
    /**
     * Ids 12, 13 and 19 all map to MediaListFragment, and ids 16 and 17 both map to
     * AppListFragment.
     */
    public static final int FRAGMENT_MEDIA_LIST = 13;
    public static final int FRAGMENT_MEDIA_DETAILS = 14;
    public static final int FRAGMENT_INFO = 15;
    public static final int FRAGMENT_APP_LIST = 16;
    public static final int FRAGMENT_MORE_APPS = 17;
    public static final int FRAGMENT_FEEDBACK = 18;
    public static final int FRAGMENT_YOUR_CREATIONS = 19;

    private final String tag = "FragmentFactory";

    /**
     * volatile so that a thread reading a non-null reference also sees the finished constructor;
     * the double-checked lock in getInstance depends on it.
     */
    private static volatile FragmentFactory instance = null;

    private FragmentFactory() {}

    /**
     * The outer check skips the lock once the instance exists; the inner one, under the lock,
     * stops two threads that both saw null from each making an instance.
     */
    public static FragmentFactory getInstance() {
        if (instance == null) {
            synchronized (FragmentFactory.class) {
                if (instance == null) {
                    instance = new FragmentFactory();
                }
            }
        }
        return instance;
    }

    /*=========================================================================
     * Maps a fragment id to its fragment, built with the given arguments. Ids of
     * screens this app does not have (yet) give null, which the hosts skip.
     *========================================================================= */
    public Fragment createFragment(BaseActivity activity, int fragmentId, Bundle args) {
        // Each newInstance call gets a Bundle, an empty one when args is null, so fragments can
        // read keys without a null check.
        Bundle bundle = args != null ? args : new Bundle();
        switch (fragmentId) {
            case FRAGMENT_MENU_LIST:
                return MenuListFragment.newInstance(bundle);
            case FRAGMENT_TABBED_MENU:
            case FRAGMENT_MENU_SECTIONS:
                return MenuSectionsFragment.newInstance(bundle);
            case FRAGMENT_INFO:
                return InfoFragment.newInstance(bundle);
            case FRAGMENT_QUOTES_DETAIL:
                return QuotesDetailFragment.newInstance(bundle);
            case FRAGMENT_WEB_URL:
            case FRAGMENT_HTML_TEMPLATE:
                // A list of the section's links or pages; with one item named, that item's page.
                if (bundle.getString(SectionItemsFragment.KEY_ITEM) != null) {
                    return SectionPageFragment.newInstance(bundle);
                }
            // Example: id 7 with no KEY_ITEM reaches this point by fall-through and returns
            // SectionItemsFragment, the same as id 5.
            case FRAGMENT_QUOTES_LIST:
            case FRAGMENT_STORIES:
            case FRAGMENT_STATIC_DATA:
            case FRAGMENT_CONTACTS:
            case FRAGMENT_FAVORITES:
                return SectionItemsFragment.newInstance(bundle);
            case FRAGMENT_APP_LIST:
            case FRAGMENT_MORE_APPS:
                return AppListFragment.newInstance(bundle);
            case FRAGMENT_FEEDBACK:
                return FeedbackFragment.newInstance(bundle);
            case FRAGMENT_IMAGE_GALLERY:
            case FRAGMENT_MEDIA_LIST:
            case FRAGMENT_YOUR_CREATIONS:
                return MediaListFragment.newInstance(bundle);
            case FRAGMENT_MEDIA_DETAILS:
                return MediaDetailsFragment.newInstance(bundle);
            // Any id outside 1 to 19, such as -1, ends here and the caller gets null.
            default:
                AppServices.getInstance().getLogger().log(tag, "No screen for fragment id " + fragmentId);
                return null;
        }
    }

    /*=========================================================================
     * Shows the "not verified" screen in place of the app.
     *========================================================================= */
    public void startFallbackScreen(Activity activity, int reason) {
        // The reason goes in as an int extra rather than through buildBundle, so this intent
        // carries no fragment id.
        Intent intent = new Intent(activity, FallbackActivity.class);
        intent.putExtra(BUNDLE_KEY_FALLBACK_REASON, reason);
        activity.startActivity(intent);
    }

    /*=========================================================================
     * Home screens and menus
     *========================================================================= */
    public boolean openMenuList(BaseAdActivity activity, FragmentResult.Callback callback) {
        // Titled with the app name; newScreen is false, so a callback gets the Bundle, while a
        // null callback makes deliver start ChildActivity instead.
        Bundle bundle = buildBundle(FRAGMENT_MENU_LIST, activity.getString(R.string.app_name), null, null);
        return deliver(activity, bundle, false, ChildActivity.class, callback);
    }

    public boolean openTabbedMenu(BaseAdActivity activity, FragmentResult.Callback callback) {
        Bundle bundle = buildBundle(FRAGMENT_TABBED_MENU, activity.getString(R.string.app_name), null, null);
        return deliver(activity, bundle, false, ChildActivity.class, callback);
    }

    /**
     * Passes newScreen false; with a null callback, deliver still starts SectionsBaseActivity.
     */
    public boolean openMenu(BaseAdActivity activity, Menu menu, FragmentResult.Callback callback) {
        return openMenu(activity, menu, false, callback);
    }

    /**
     * The sections of one menu; as a new screen it opens in SectionsBaseActivity.
     */
    public boolean openMenu(BaseAdActivity activity, Menu menu, boolean newScreen, FragmentResult.Callback callback) {
        // A null menu gives an empty title and no BUNDLE_KEY_CURRENT_MENU entry.
        Bundle bundle = buildBundle(FRAGMENT_MENU_SECTIONS, menu != null ? menu.getTitle() : null, menu, null);
        return deliver(activity, bundle, newScreen, SectionsBaseActivity.class, callback);
    }

    /*=========================================================================
     * Section screens: with newScreen false the Bundle goes to the callback,
     * otherwise a host activity is started with it.
     *========================================================================= */
    public boolean openStaticData(BaseAdActivity activity, Section section, boolean newScreen, FragmentResult.Callback callback) {
        // The section's own title is used when both section and title are non-null; otherwise the
        // default string resource.
        Bundle bundle = buildBundle(FRAGMENT_STATIC_DATA, sectionTitle(activity, section, R.string.title_static_data), null, section);
        return deliver(activity, bundle, newScreen, ChildActivity.class, callback);
    }

    public boolean openMediaList(BaseAdActivity activity, Menu menu, Section section, boolean newScreen, FragmentResult.Callback callback) {
        Bundle bundle = buildBundle(FRAGMENT_MEDIA_LIST, sectionTitle(activity, section, R.string.title_media), menu, section);
        return deliver(activity, bundle, newScreen, ChildActivity.class, callback);
    }

    /**
     * Same shape as openStaticData: fragment id, section title or default, and ChildActivity as
     * the new-screen host.
     */
    public boolean openImageGallery(BaseAdActivity activity, Section section, boolean newScreen, FragmentResult.Callback callback) {
        Bundle bundle = buildBundle(FRAGMENT_IMAGE_GALLERY, sectionTitle(activity, section, R.string.title_images), null, section);
        return deliver(activity, bundle, newScreen, ChildActivity.class, callback);
    }

    public boolean openStory(BaseAdActivity activity, Section section, boolean newScreen, FragmentResult.Callback callback) {
        Bundle bundle = buildBundle(FRAGMENT_STORIES, sectionTitle(activity, section, R.string.title_stories), null, section);
        return deliver(activity, bundle, newScreen, ChildActivity.class, callback);
    }

    public boolean openWebUrl(BaseAdActivity activity, Section section, boolean newScreen, FragmentResult.Callback callback) {
        Bundle bundle = buildBundle(FRAGMENT_WEB_URL, sectionTitle(activity, section, R.string.title_web_urls), null, section);
        return deliver(activity, bundle, newScreen, ChildActivity.class, callback);
    }

    /**
     * A section of a type with no open* method of its own (quotes, HTML pages, contacts), as a new screen.
     */
    public void openSection(Activity activity, int fragmentId, Section section) {
        // The section's title is read directly, so section must not be null; there is no default
        // title and no in-place option here.
        startHost(activity, ChildActivity.class, buildBundle(fragmentId, section.getTitle(), null, section));
    }

    /*=========================================================================
     * One-argument forms: that type's screen with no section (the favourites
     * screen opens them for the liked items of each type).
     *========================================================================= */
    public void openHtmlTemplate(BaseAdActivity activity) {
        // Builds the Bundle directly with the default title and no section, then starts
        // ChildActivity.
        startHost(activity, ChildActivity.class, buildBundle(FRAGMENT_HTML_TEMPLATE, activity.getString(R.string.title_html_pages), null, null));
    }

    /**
     * These forms pass newScreen true and no callback, so deliver starts ChildActivity; with a
     * null section the title comes from the default, e.g. R.string.title_web_urls here.
     */
    public void openWebUrl(BaseAdActivity activity) {
        openWebUrl(activity, null, true, null);
    }

    public void openStory(BaseAdActivity activity) {
        openStory(activity, null, true, null);
    }

    public void openQuote(BaseAdActivity activity) {
        startHost(activity, ChildActivity.class, buildBundle(FRAGMENT_QUOTES_LIST, activity.getString(R.string.title_quotes), null, null));
    }

    public void openImageGallery(BaseAdActivity activity) {
        openImageGallery(activity, null, true, null);
    }

    /**
     * Unlike the other one-argument forms this one takes a section, which may be null, and still
     * opens as a new screen.
     */
    public void openStaticData(BaseAdActivity activity, Section section) {
        openStaticData(activity, section, true, null);
    }

    public void openContact(Activity activity) {
        startHost(activity, ChildActivity.class, buildBundle(FRAGMENT_CONTACTS, activity.getString(R.string.title_contact), null, null));
    }

    public void openFavorites(Activity activity) {
        startHost(activity, ChildActivity.class, buildBundle(FRAGMENT_FAVORITES, activity.getString(R.string.title_favorites), null, null));
    }

    public void openInfo(Activity activity) {
        startHost(activity, ChildActivity.class, buildBundle(FRAGMENT_INFO, activity.getString(R.string.title_info), null, null));
    }

    public void openFeedback(Activity activity) {
        startHost(activity, ChildActivity.class, buildBundle(FRAGMENT_FEEDBACK, activity.getString(R.string.title_feedback), null, null));
    }

    /**
     * Screens that are activities of their own, with no fragment id.
     */
    public void openSettings(Activity activity) {
        // These three start their activities with empty intents: no Bundle and no fragment id.
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    public void openImageSearch(Activity activity) {
        activity.startActivity(new Intent(activity, ImageSearchActivity.class));
    }

    public void openGiphy(Activity activity) {
        activity.startActivity(new Intent(activity, GiphyActivity.class));
    }

    /**
     * The "your creations" gallery: images the user made and shared from this app.
     */
    public void openGallery(Activity activity) {
        startHost(activity, ChildActivity.class, buildBundle(FRAGMENT_YOUR_CREATIONS, activity.getString(R.string.title_your_creations), null, null));
    }

    /**
     * Promoted or similar apps; the list type travels as its name.
     */
    public void openAppList(Activity activity, AppListType type) {
        // Any type other than SIMILAR, null included, gets the promoted-apps title.
        int titleId = type == AppListType.SIMILAR ? R.string.title_similar_apps : R.string.title_promoted_apps;
        Bundle bundle = buildBundle(FRAGMENT_APP_LIST, activity.getString(titleId), null, null);
        // Added to the Bundle after buildBundle returns; a null type is stored as "PROMOTED", so
        // the receiver always finds a name.
        bundle.putString(BUNDLE_KEY_APP_LIST_TYPE, type != null ? type.name() : AppListType.PROMOTED.name());
        startHost(activity, WithNativeAdsChildActivity.class, bundle);
    }

    public void openMoreApps(Activity activity) {
        startHost(activity, WithNativeAdsChildActivity.class, buildBundle(FRAGMENT_MORE_APPS, activity.getString(R.string.title_more_apps), null, null));
    }

    /**
     * One search or gallery image, full screen under a transparent toolbar.
     */
    public void openMediaDetails(Activity activity, MediaFile mediaFile) {
        // A null mediaFile gives an empty title and a null value under BUNDLE_KEY_MEDIA_FILE.
        Bundle bundle = buildBundle(FRAGMENT_MEDIA_DETAILS, mediaFile != null ? mediaFile.getTitle() : null, null, null);
        bundle.putParcelable(BUNDLE_KEY_MEDIA_FILE, mediaFile);
        // Must come after buildBundle, which set the flag to true; this put replaces it.
        bundle.putBoolean(BUNDLE_KEY_SHOW_BOTTOM_BANNER, false);
        startHost(activity, TransparentToolbarChildActivity.class, bundle);
    }

    /*=========================================================================
     * Share screens and the store
     *========================================================================= */
    public void openShareActivity(Activity activity, ShareActivityPayloadDto payload) {
        Intent intent = new Intent(activity, ShareContentActivity.class);
        // The payload goes under EXTRA_PAYLOAD with no fragment id, so ShareContentActivity reads
        // it directly.
        intent.putExtra(EXTRA_PAYLOAD, payload);
        activity.startActivity(intent);
    }

    /**
     * Shares the app itself, as the options menu's "Share app" does.
     */
    public void openAppShare(BaseAdActivity activity) {
        AppServices.getInstance().getAppFlowHelper().shareApp(activity, false);
    }

    /**
     * Opens the Play Store app on the package's page, or the web page when no store app is there.
     */
    public void openStorePage(Activity activity, String packageName) {
        try {
            // The market: scheme needs a store app; without one, startActivity throws
            // ActivityNotFoundException and the https details page is opened instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /*=========================================================================
     * Helpers
     *========================================================================= */
    private Bundle buildBundle(int fragmentId, String title, Menu menu, Section section) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_KEY_FRAGMENT_ID, fragmentId);
        // Never stores null, so the title a host reads is at worst "".
        bundle.putString(BUNDLE_KEY_SCREEN_TITLE, title != null ? title : "");
        if (menu != null) {
            bundle.putParcelable(BUNDLE_KEY_CURRENT_MENU, menu);
        }
        if (section != null) {
            bundle.putParcelable(BUNDLE_KEY_CURRENT_SECTION, section);
        }
        // On by default; a caller that wants it off must overwrite it after this returns.
        bundle.putBoolean(BUNDLE_KEY_SHOW_BOTTOM_BANNER, true);
        return bundle;
    }

    /**
     * Example: a section titled "News" gives "News"; a null section or a null title gives the
     * string for defaultTitleId.
     */
    private String sectionTitle(Activity activity, Section section, int defaultTitleId) {
        if (section != null && section.getTitle() != null) {
            return section.getTitle();
        }
        return activity.getString(defaultTitleId);
    }

    /**
     * In place (the caller shows the fragment) or as a new screen in the given host.
     */
    private boolean deliver(Activity activity, Bundle bundle, boolean newScreen, Class<? extends Activity> host, FragmentResult.Callback callback) {
        // In-place delivery needs both newScreen false and a non-null callback; if either fails,
        // the host is started. The Bundle itself is what the callback receives.
        if (!newScreen && callback != null) {
            callback.onResult(bundle);
        } else {
            startHost(activity, host, bundle);
        }
        // Returns true on both paths, so the value does not tell a caller which path was taken.
        return true;
    }

    private void startHost(Activity activity, Class<? extends Activity> host, Bundle bundle) {
        Intent intent = new Intent(activity, host);
        // putExtras copies the Bundle's keys into the intent extras, which is where the host finds
        // BUNDLE_KEY_FRAGMENT_ID.
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
