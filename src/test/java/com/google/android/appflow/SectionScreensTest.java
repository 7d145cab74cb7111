/*
 * Robolectric tests for the section screens hosted in ChildActivity: quotes list and detail,
 * stories, web links, HTML pages, static pages, contacts and favourites. Each screen is opened by
 * building ChildActivity from an intent carrying the fragment id and section extras, then the
 * looper runs until the list shows the expected row count. Navigation is read from the next
 * started intent, shares from the ShareActivityPayloadDto sent to ShareContentActivity, dialogs
 * through ShadowAlertDialog, and like state from the ObjectBox Quote box or the favourites store.
 * Every open call replaces the activity field, so helpers that read it act on the most recently
 * opened screen.
 */
package com.google.android.appflow;

import static com.google.android.appflow.FragmentFactory.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evdenia.base.ChildActivity;
import com.evdenia.dtos.entity.App;
import com.evdenia.dtos.entity.Quote;
import com.evdenia.dtos.entity.Quote_;
import com.evdenia.dtos.entity.Section;
import com.evdenia.dtos.models.ShareActivityPayloadDto;
import com.evdenia.widget.ShareContentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SectionScreensTest {

    /**
     * Application context used for intents, permissions, system services and string lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Most recently opened screen; each call to open reassigns it.
     */
    private ChildActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /**
     * Varargs tags become the section's tag list; the detail tests show the like menu item only
     * when the section carries the LIKES tag.
     */
    private static Section section(String uuid, long type, String... tags) {
        Section section = new Section();
        section.setUuid(uuid);
        section.setSectionType(type);
        section.setTags(Arrays.asList(tags));
        return section;
    }

    /**
     * Starts ChildActivity on the given fragment with section as the current-section extra;
     * section may be null, as the favourites and own-contact tests pass.
     */
    private ListView open(int fragmentId, Section section, int rows) throws Exception {
        return open(new Intent(app, ChildActivity.class).putExtra(BUNDLE_KEY_FRAGMENT_ID, fragmentId)
                .putExtra(BUNDLE_KEY_CURRENT_SECTION, section), rows);
    }

    private ListView open(Intent intent, int rows) throws Exception {
        activity = Robolectric.buildActivity(ChildActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.item_list);
        // Screens without an item_list view, such as detail pages, pass the wait at once because
        // list is null, so callers pass 0 rows and get null back; otherwise the count must equal
        // rows within 5000 ms.
        assertTrue(AppTestSupport.runLooperUntil(() -> list == null || list.getCount() == rows, 5000));
        return list;
    }

    private Intent next() throws Exception {
        // The wait result is not asserted, so this returns null when nothing was started within
        // 5000 ms.
        AppTestSupport.runLooperUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        return shadowOf(activity).getNextStartedActivity();
    }

    private ShareActivityPayloadDto shared() throws Exception {
        Intent intent = next();
        // Fails unless the next started activity is the share screen, then reads its payload.
        assertEquals(ShareContentActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getParcelableExtra(EXTRA_PAYLOAD);
    }

    private AlertDialog dialog() throws Exception {
        // Waits for a dialog to have been shown and returns the most recent one.
        AppTestSupport.runLooperUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Depth-first search of the view tree for a TextView containing text; used for snackbars and
     * empty-state messages that have no fixed id.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the persisted like flag straight from the ObjectBox Quote box by uuid; a quote that
     * was never stored counts as not liked.
     */
    private static boolean storedLike(String uuid) {
        Quote quote = ObjectBoxStoreProvider.getBoxStore().boxFor(Quote.class).query(Quote_.uuid.equal(uuid)).build().findFirst();
        return quote != null && quote.isLiked();
    }

    @Test
    public void quotesListRowsLikeShareAndOpenTheQuote() throws Exception {
        ListView list = open(FRAGMENT_QUOTES_LIST, section("sec-quotes-wishes", 1), 3);
        // Row views come from the adapter directly, so each click acts on a freshly bound view for
        // that position.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_like).performClick();
        assertTrue(storedLike("quote-w1"));
        assertEquals("Added in your favourites.", ShadowToast.getTextOfLatestToast());
        // The adapter's item is updated along with the stored row.
        assertTrue(((Quote) list.getAdapter().getItem(0)).isLiked());

        list.getAdapter().getView(1, null, list).findViewById(R.id.item_share).performClick();
        assertTrue(shared().getBody().contains("thank you for turning ideas"));

        // Clicking row 2 starts the detail fragment with that quote in the intent.
        list.performItemClick(null, 2, 2);
        Intent detail = next();
        assertEquals(FRAGMENT_QUOTES_DETAIL, detail.getIntExtra(BUNDLE_KEY_FRAGMENT_ID, -1));
        assertEquals("quote-w3", ((Quote) detail.getParcelableExtra(BUNDLE_KEY_QUOTE)).getUuid());
    }

    @Test
    public void quoteDetailSharesCopiesLikesAndRefreshes() throws Exception {
        Quote quote = new Quote();
        quote.setUuid("quote-f2");
        quote.setContent("Strive for perfection in everything you do.");
        open(new Intent(app, ChildActivity.class).putExtra(BUNDLE_KEY_FRAGMENT_ID, FRAGMENT_QUOTES_DETAIL)
                .putExtra(BUNDLE_KEY_CURRENT_SECTION, section("sec-quotes-famous", 1, "LIKES"))
                .putExtra(BUNDLE_KEY_QUOTE, quote), 0);
        // The fragment is looked up in the container and its fields are read directly.
        QuotesDetailFragment fragment = (QuotesDetailFragment) activity.getSupportFragmentManager().findFragmentById(IdResources.fragmentContainer);
        assertTrue(fragment.likeMenuItem.isVisible());

        // Copy puts the quote text on the clipboard, like stores the quote, share as text sends
        // the text as body, and share as image sends an image content type.
        shadowOf(activity).clickMenuItem(R.id.action_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(quote.getContent(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.action_like);
        assertTrue(storedLike("quote-f2"));
        shadowOf(activity).clickMenuItem(R.id.action_share_as_text);
        assertEquals(quote.getContent(), shared().getBody());
        shadowOf(activity).clickMenuItem(R.id.action_share_as_image);
        assertEquals("image/*", shared().getContentType());

        fragment.binding.swipeRefreshLayout.setRefreshing(true);
        // refresh must clear the swipe indicator set just before it.
        fragment.refresh(true);
        assertFalse(fragment.binding.swipeRefreshLayout.isRefreshing());

        // Reopening the same intent with an untagged section hides the like item.
        open(new Intent(activity.getIntent()).putExtra(BUNDLE_KEY_CURRENT_SECTION, section("sec-quotes-famous", 1)), 0);
        fragment = (QuotesDetailFragment) activity.getSupportFragmentManager().findFragmentById(IdResources.fragmentContainer);
        assertFalse(fragment.likeMenuItem.isVisible());
    }

    @Test
    public void storyShowsItsTextAndSharesTitleAuthorAndLink() throws Exception {
        App config = AppServices.getInstance().getApp();
        // The app's short link is stored first because the story share appends it to the body.
        config.setTinyUrl("https://play.example/app");
        AppServices.getInstance().getFavoritesStore().saveApp(config);
        ListView list = open(FRAGMENT_STORIES, section("sec-stories", 2), 3);
        list.performItemClick(null, 0, 0);
        AlertDialog dialog = dialog();
        assertTrue(message(dialog).startsWith("Long before steel"));
        // The dialog's positive button shares the story with its quoted title, author and link.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String body = shared().getBody();
        assertTrue(body.contains("\"The First Bridge\"") && body.contains("M. Iyer") && body.contains("https://play.example/app"));
    }

    /**
     * Opens a list, clicks its first row, then builds the started page screen and returns the
     * fragment in its container.
     */
    private SectionPageFragment openPage(int fragmentId, Section section, int rows) throws Exception {
        open(fragmentId, section, rows).performItemClick(null, 0, 0);
        open(next(), 0);
        return (SectionPageFragment) activity.getSupportFragmentManager().findFragmentById(IdResources.fragmentContainer);
    }

    @Test
    public void webLinkShowsItsPageAndTogglesFavouriteAndShares() throws Exception {
        SectionPageFragment page = openPage(FRAGMENT_WEB_URL, section("sec-weburls", 3), 3);
        // A web-link page loads its URL into the WebView; the first row's URL ends in
        // /links/web-1.
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().endsWith("/links/web-1"));
        shadowOf(activity).clickMenuItem(R.id.action_like);
        assertEquals("Added in your favourites.", ShadowToast.getTextOfLatestToast());
        assertTrue(AppServices.getInstance().getFavoritesStore().getWebUrls("web-1").get(0).isLiked());
        shadowOf(activity).clickMenuItem(R.id.action_share_as_text);
        // Shared text starts with the page title followed by CRLF.
        assertTrue(shared().getBody().startsWith("History of Engineers Day\r\n"));
    }

    @Test
    public void htmlPageShowsItselfAndLikesWithSnackbarAndShares() throws Exception {
        SectionPageFragment page = openPage(FRAGMENT_HTML_TEMPLATE, section("sec-html-pages", 7), 2);
        // HTML pages load their markup as data with a base URL instead of loading a URL.
        assertTrue(shadowOf(page.webView).getLastLoadDataWithBaseURL().data.contains("Thank you, engineers!"));
        shadowOf(activity).clickMenuItem(R.id.action_like);
        assertTrue(AppServices.getInstance().getFavoritesStore().getHtmlTemplatePages("page-1").get(0).isLiked());
        // On this screen the like is reported through a view found by its text in the decor view,
        // not through a toast.
        assertTrue(AppTestSupport.runLooperUntil(() -> shows(activity.getWindow().getDecorView(), app.getString(StringResources.addedToFavorites)), 2000));
        shadowOf(activity).clickMenuItem(R.id.action_share_as_text);
        // The shared body is exactly one CRLF-terminated line.
        assertEquals("Card: Thank You Engineers\r\n", shared().getBody());
    }

    @Test
    public void staticPagesListAndShowDetails() throws Exception {
        open(FRAGMENT_STATIC_DATA, section("sec-static-about", 6), 2).performItemClick(null, 0, 0);
        // Clicking a static row shows its details as the message of a dialog.
        assertTrue(message(dialog()).contains("15 September"));
    }

    @Test
    public void staticPagesShowOfflineAndServerErrorMessages() throws Exception {
        // An unreachable base domain makes the fetch fail, so the empty view ends up showing the
        // server-error text.
        AppServices.getInstance().getImageShareHelper().putStringPref(app, "PREFKEY_BASE_DOMAIN", "http://127.0.0.1:1");
        open(FRAGMENT_STATIC_DATA, section("sec-static-about", 6), 0);
        assertTrue(AppTestSupport.runLooperUntil(() -> shows(activity.findViewById(R.id.item_empty), app.getString(StringResources.serverError)), 5000));
        // With no active network the screen shows the offline text instead; it is checked right
        // after opening without waiting, so it must already be set when the screen appears.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(FRAGMENT_STATIC_DATA, section("sec-static-about", 6), 0);
        assertTrue(shows(activity.findViewById(R.id.item_empty), app.getString(StringResources.offlineError)));
    }

    @Test
    public void contactsDialOrPickAndSayWhenNoAppHandlesIt() throws Exception {
        ListView list = open(FRAGMENT_CONTACTS, section("sec-contacts", 4), 3);
        list.performItemClick(null, 0, 0);
        // Dialog item 1 leads to the smsAppNotFound message when no app handles the intent.
        shadowOf(dialog()).clickOnItem(1);
        assertTrue(AppTestSupport.runLooperUntil(() -> shows(activity.getWindow().getDecorView(), app.getString(StringResources.smsAppNotFound)), 2000));

        // Registers a placeholder activity for ACTION_DIAL on tel: URIs so the dial intent
        // resolves and is started.
        ComponentName dialer = new ComponentName("com.example.dialer", "Dialer");
        IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, filter);
        list.performItemClick(null, 0, 0);
        shadowOf(dialog()).clickOnItem(0);
        assertEquals("tel:+00 100 200 300", next().getData().toString());

        // Row 2 has two phone numbers, so dialing first shows a picker listing both, and its
        // positive button dials the selected one.
        list.performItemClick(null, 2, 2);
        shadowOf(dialog()).clickOnItem(0);
        AlertDialog picker = dialog();
        assertEquals(2, picker.getListView().getCount());
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("tel:+00 100 200 302", next().getData().toString());
    }

    @Test
    public void ownContactWritesTheSupportEmail() throws Exception {
        // With a null section the contacts screen shows one row, the app's own contact; clicking
        // it starts an intent whose EXTRA_INTENT holds the email.
        open(FRAGMENT_CONTACTS, null, 1).performItemClick(null, 0, 0);
        Intent email = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@brightleaf.example", email.getData().toString());
        // The email body begins with the helper's support header.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith(AppServices.getInstance().getImageShareHelper().getSupportEmailHeader(app)));
    }

    @Test
    public void favouritesListStoredSectionsByTypeAndOpenTheType() throws Exception {
        // Four stored sections of types 1, 1, 3 and 8 yield only two favourites rows; row order is
        // not fixed, so the quotes row is located first.
        AppServices.getInstance().getFavoritesStore().saveSectionsByMenu(Arrays.asList(section("a", 1), section("b", 1), section("c", 3), section("d", 8)));
        ListView list = open(FRAGMENT_FAVORITES, null, 2);
        int quotes = ((Section) list.getItemAtPosition(0)).getSectionType() == 1 ? 0 : 1;
        list.performItemClick(null, quotes, quotes);
        assertEquals(FRAGMENT_QUOTES_LIST, next().getIntExtra(BUNDLE_KEY_FRAGMENT_ID, -1));
    }

    @Test
    public void likeFlagRoundTripsThroughTheStore() throws Exception {
        // Liking row 1 and reopening the section shows the flag restored from the store for that
        // quote only.
        ListView list = open(FRAGMENT_QUOTES_LIST, section("sec-quotes-classic", 1), 2);
        list.getAdapter().getView(1, null, list).findViewById(R.id.item_like).performClick();
        list = open(FRAGMENT_QUOTES_LIST, section("sec-quotes-classic", 1), 2);
        assertTrue(((Quote) list.getItemAtPosition(1)).isLiked());
        assertFalse(((Quote) list.getItemAtPosition(0)).isLiked());
        // With this LIKES-tagged section stored, opening the quotes list without a section lists
        // just the liked quote.
        AppServices.getInstance().getFavoritesStore().saveSectionsByMenu(Arrays.asList(section("sec-quotes-classic", 1, "LIKES")));
        ListView liked = open(FRAGMENT_QUOTES_LIST, null, 1);
        assertEquals("quote-c2", ((Quote) liked.getItemAtPosition(0)).getUuid());
        // the liked quote opens with its own section, which refresh reads
        liked.performItemClick(null, 0, 0);
        open(next(), 0);
        QuotesDetailFragment detail = (QuotesDetailFragment) activity.getSupportFragmentManager().findFragmentById(IdResources.fragmentContainer);
        assertTrue(detail.likeMenuItem.isVisible());
        // refresh reloads the quote through the section it opened with, and the quote text must
        // then be on screen.
        detail.refresh(true);
        assertTrue(shows(detail.requireView(), "If it works, it's obsolete."));
        // Uses a row view from the first list's adapter; clicking like again unlikes the quote and
        // clears the stored flag.
        list.getAdapter().getView(1, null, list).findViewById(R.id.item_like).performClick();
        assertEquals("Removed from your favourites.", ShadowToast.getTextOfLatestToast());
        assertFalse(storedLike("quote-c2"));
    }

    @Test
    public void contactShareTextHasTheFilledFieldsOnly() throws Exception {
        ListView list = open(FRAGMENT_CONTACTS, section("sec-contacts", 4), 3);
        list.performItemClick(null, 0, 0);
        shadowOf(dialog()).clickOnItem(2);
        // Share text holds only the filled fields as "Label : value" lines and ends with a Shared
        // by line; row 2 has only a title and phones, which are joined by a comma.
        assertTrue(shared().getBody().startsWith("Title : Society of Civil Engineers\nDetail : Regional chapter\nAddress : 12 Bridge Road\n"
                + "Phone : +00 100 200 300\nEmail : info@civil.example\nWebsite : www.civil.example\nShared by : "));
        list.performItemClick(null, 2, 2);
        shadowOf(dialog()).clickOnItem(2);
        assertTrue(shared().getBody().startsWith("Title : Robotics Lab\nPhone : +00 100 200 302,+00 100 200 303\nShared by : "));
    }

    @Test
    public void favouritesFallBackToLikeEnabledTypesWithKnownLogos() throws Exception {
        App config = AppServices.getInstance().getApp();
        // With this like-enabled list of 1, 8 and 6, the favourites screen shows two rows, the
        // first of type 1 with its quotes label and title.
        config.setLikeEnabledSectionTypes("1,8,6");
        AppServices.getInstance().getFavoritesStore().saveApp(config);
        ListView list = open(FRAGMENT_FAVORITES, null, 2);
        assertEquals(1L, (long) ((Section) list.getItemAtPosition(0)).getSectionType());
        assertTrue(shows(list, "quotes") && shows(list, "Engineers Day Greeting Quotes"));
    }

    @Test
    public void sectionTypesOpenTheirScreens() throws Exception {
        open(FRAGMENT_CONTACTS, null, 1);
        // Controller bound to the open contacts activity, with a sections callback that does
        // nothing.
        SectionController controller = new SectionController(activity, sections -> { });
        // Expected fragment id for section types 1 to 8 at index type - 1; -1 means no activity
        // was started, as for type 8.
        int[] expected = {FRAGMENT_QUOTES_LIST, FRAGMENT_STORIES, FRAGMENT_WEB_URL, FRAGMENT_CONTACTS, FRAGMENT_IMAGE_GALLERY, FRAGMENT_STATIC_DATA, FRAGMENT_HTML_TEMPLATE, -1};
        for (int type = 1; type <= 8; type++) {
            controller.openSection(section("s" + type, type), null);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(expected[type - 1], intent == null ? -1 : intent.getIntExtra(BUNDLE_KEY_FRAGMENT_ID, -1));
            // The static data screen also receives the section itself in its intent.
            if (type == 6) {
                assertEquals("s6", ((Section) intent.getParcelableExtra(BUNDLE_KEY_CURRENT_SECTION)).getUuid());
            }
        }
    }
}
