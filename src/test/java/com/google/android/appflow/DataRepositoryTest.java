/*
 * Robolectric tests of DataRepository and NetworkProvider against the local backend, with results
 * held in the ObjectBox-backed FavoritesStore. Repository calls report through a callback (result,
 * error). await drives the main looper until that callback has run and checks it ran on the main
 * thread. titles reads getTitle from any list by reflection, so menus, sections, pages and stories
 * compare the same way. setUp resets the singletons, which empties the store, and points the app
 * at the backend.
 */
package com.google.android.appflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evdenia.dtos.entity.App;
import com.evdenia.dtos.entity.Quote;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class DataRepositoryTest {

    /**
     * The app uuid the backend returns for "YOUR_APP_ID"; menus, sections and the cached app are
     * keyed by it.
     */
    private static final String APP = "edff1df9-e717-40ab-abff-b8ce7c001de3";

    private final Context context = RuntimeEnvironment.getApplication();
    private final DataRepository repository = DataRepository.getInstance();
    private final NetworkProvider network = new NetworkProvider();
    private FavoritesStore store;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        store = AppServices.getInstance().getFavoritesStore();
    }

    /** {result, error, delivered on the main thread} of a DataRepository call. */
    private static Object[] await(Consumer<DataRepository.Callback> call) throws InterruptedException {
        // got[2] stays null until the callback runs, so it is both the "called" flag and the
        // main-thread answer.
        Object[] got = new Object[3];
        call.accept((result, error) -> {
            got[0] = result;
            got[1] = error;
            got[2] = Looper.myLooper() == Looper.getMainLooper();
        });
        // Waits up to 5 s for the callback, then requires that it ran on the main looper.
        assertTrue(AppTestSupport.runLooperUntil(() -> got[2] != null, 5000));
        assertEquals(true, got[2]);
        return got;
    }

    private static List<Object> titles(Object list) throws Exception {
        List<Object> titles = new ArrayList<>();
        for (Object item : (List<?>) list) {
            titles.add(item.getClass().getMethod("getTitle").invoke(item));
        }
        return titles;
    }

    @Test
    public void loadAppSavesTheAppThatAppServicesReads() throws Exception {
        Object[] got = await(cb -> repository.loadApp(null, "YOUR_APP_ID", cb));

        assertNull(got[1]);
        assertEquals(APP, ((App) got[0]).getUuid());
        App app = AppServices.getInstance().getApp();
        // A positive id shows the app was saved to the store; the item count of 4 comes from the
        // backend.
        assertTrue(app.getId() > 0);
        assertEquals(Integer.valueOf(4), app.getItemCount());
    }

    @Test
    public void failedRequestsFallBackToTheDefaultThenTheCachedApp() throws Exception {
        // Port 1 on loopback refuses connections, so the direct network calls below return null.
        AppServices.getInstance().getImageShareHelper().putStringPref(context, "PREFKEY_BASE_DOMAIN", "http://127.0.0.1:1");
        assertNull(network.getApp("YOUR_APP_ID"));
        assertNull(network.getStories("sec-stories", APP));
        Object[] got = await(cb -> repository.loadApp(null, "YOUR_APP_ID", cb));
        assertEquals(context.getString(R.string.server_error), got[1]);
        // With nothing cached, the callback gets server_error together with a default, unsaved App
        // (id 0).
        assertEquals(0, ((App) got[0]).getId());

        App cached = new App();
        cached.setUuid(APP);
        cached.setTitle("Cached");
        store.saveApp(cached);
        // With no active network, the repository reports no_internet_connection and answers from
        // the store, where the app titled "Cached" sits under the same uuid.
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        got = await(cb -> repository.loadApp(null, "YOUR_APP_ID", cb));
        assertEquals(context.getString(R.string.no_internet_connection), got[1]);
        assertEquals("Cached", ((App) got[0]).getTitle());
    }

    @Test
    public void contentListsComeSortedAndStored() throws Exception {
        Object[] menus = await(cb -> repository.loadMenus(null, APP, null, cb));
        assertEquals(Arrays.asList("Greeting Quotes", "Engineer Stories", "Links & Pages", "Gallery & Contacts"), titles(menus[0]));
        // The store returns the menus in the same sorted order the callback gave.
        assertEquals(titles(menus[0]), titles(store.getMenus(APP, null)));

        Object[] sections = await(cb -> repository.loadSections(null, "menu-quotes", null, cb));
        assertEquals(Arrays.asList("Engineers Day Wishes", "Famous Engineers", "About Engineers Day"), titles(sections[0]));
        await(cb -> repository.loadSections(null, "menu-links", null, cb));
        // The three quote sections plus the two link sections make 5 stored sections, and the
        // store lists "About Engineers Day" last.
        assertEquals(5, store.getSections().size());
        assertEquals("About Engineers Day", store.getSections().get(4).getTitle());

        assertEquals(3, ((List<?>) await(cb -> repository.getWebUrls(null, "sec-weburls", null, cb))[0]).size());
        assertTrue(store.getWebUrls("web-2").get(0).getFilepath().endsWith("/links/web-2"));

        Object[] pages = await(cb -> repository.fetchPages(null, "sec-html-pages", null, cb));
        assertEquals(Arrays.asList("Card: Thank You Engineers", "Card: Happy Engineers Day"), titles(pages[0]));
    }

    @Test
    public void otherNetworkSourceCalls() throws Exception {
        List<Object> stories = Arrays.asList("The First Bridge", "The Dam on the River", "A Circuit for Grandmother");
        assertEquals(stories, titles(network.getStories("sec-stories", APP)));
        assertEquals(stories, titles(network.getStoriesBySectionUuid("sec-stories", APP)));
        assertTrue(network.getStory("story-1").startsWith("Long before steel"));
        assertEquals(Arrays.asList("Stories of Invention"), titles(network.getSectionsBySectionUuid("sec-stories", APP)));
        assertEquals(titles(network.getSectionsByMenuUuid("menu-stories", APP)), titles(network.getSectionsByMenu("menu-stories", APP)));
        assertTrue(network.getSectionsSync(APP, null).size() > 5);
        // Sets the section flag; the synchronous fetch below resets the stored preference to
        // "false".
        store.setEntityFlag("section", true);
        assertEquals(3, network.getSectionsSyncByMenuUuid("menu-quotes", null).size());
        assertEquals("false", AppServices.getInstance().getImageShareHelper().getStringPref(context, "PREFKEY_ENTITY_FLAG_section"));
        assertEquals(2, network.getSocialMediaLinks().size());
        assertEquals(3, network.getAllAppLinks().size());
        assertEquals(2, network.getAppLinks().size());
        assertEquals(3, network.getPerSetEntity("sec-quotes-wishes", SectionType.SECTION_QUOTE.getValue()).size());
        assertEquals(3, network.getPerFilesEntity("sec-gallery", SectionType.SECTION_IMAGEGALLERY.getValue()).size());

        // empty and missing answers
        assertNull(network.getMenus("no-such-app", null));
        // An unknown section gives an empty list rather than null, while an unknown app's menus
        // and an unknown story give null.
        assertEquals(0, network.getStories("no-such-section", APP).size());
        assertNull(network.getStory("no-such-story"));
        Object[] got = await(cb -> repository.loadMenus(null, "no-such-app", null, cb));
        assertEquals(context.getString(R.string.server_error), got[1]);
        // The repository turns the missing menus into server_error and an empty list, so callers
        // never receive null.
        assertEquals(0, ((List<?>) got[0]).size());
    }

    @Test
    public void likesSurviveReSavesAndClearCache() throws Exception {
        for (String uuid : new String[]{"quote-w1", "quote-w2"}) {
            Quote quote = new Quote();
            quote.setUuid(uuid);
            // Only quote-w1 is liked, so clearCache below keeps exactly one quote.
            quote.setLiked(uuid.equals("quote-w1"));
            store.saveFavorite(quote);
        }

        await(cb -> repository.getWebUrls(null, "web-2", null, cb));
        var link = store.getWebUrls("web-2").get(0);
        link.setLiked(true);
        store.saveWebUrl(link);
        // Reloading the whole section re-saves web-2, and its liked flag must survive.
        await(cb -> repository.getWebUrls(null, "sec-weburls", null, cb));
        assertEquals(3, store.getWebUrls("sec-weburls").size());
        assertTrue(store.getWebUrls("web-2").get(0).isLiked());

        await(cb -> repository.fetchPages(null, "sec-html-pages", null, cb));
        var page = store.getHtmlTemplatePages("page-1").get(0);
        page.setLiked(true);
        store.updateHtmlTemplatePage(page);
        await(cb -> repository.fetchPages(null, "sec-html-pages", null, cb));
        assertTrue(store.getHtmlTemplatePages("page-1").get(0).isLiked());

        // Fetching menus first gives clearCache cached rows to remove.
        network.getMenus(APP, null);
        store.clearCache();
        var quotes = ObjectBoxStoreProvider.getBoxStore().boxFor(Quote.class);
        assertTrue(store.getMenus(APP, null).isEmpty());
        // clearCache drops menus and unliked quotes but keeps liked rows: 1 quote, 1 web link and
        // 1 page.
        assertTrue(quotes.getAll().get(0).isLiked() && quotes.count() == 1);
        assertEquals(1, store.getWebUrls("sec-weburls").size());
        assertEquals(1, store.getHtmlTemplatePages("sec-html-pages").size());
        store.clearAll();
        // clearAll removes liked rows too.
        assertEquals(0, quotes.count());
    }
}
