/*
 * Robolectric tests of ShareContentActivity. start builds the activity from a
 * ShareActivityPayloadDto, and the tests check which buttons are visible and which intent each
 * button starts. The visible buttons depend on the payload: a local URI brings set-as, a web URL
 * brings download, a "Share App" title hides set-as, and a non-zero status hides both. share
 * presses a button and unwraps the real share intent from the started wrapper. setUp resets the
 * app's singletons and grants the image-read permission before each test.
 */
package com.evdenia.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.*;
import android.widget.TextView;

import com.evdenia.dtos.entity.App;
import com.evdenia.dtos.models.ShareActivityPayloadDto;
import com.google.android.appflow.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareContentActivityTest {

    /**
     * The file name in the download toast comes from the last path segment, "i.png".
     */
    private static final String WEB = "http://h/i.png";
    private static final String LOCAL = "file:///x.png";
    private final Application app = RuntimeEnvironment.getApplication();
    private ShareContentActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        // Granted before any activity is built, so the image paths run without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    private void start(String title, String body, String uri, String web, int status) {
        // The payload arguments are title, an unused null, body, URI, MIME type, web URL, section
        // and status. The section name is what makes back navigation open the creations gallery.
        activity = Robolectric.buildActivity(ShareContentActivity.class, new Intent(app, ShareContentActivity.class).putExtra(FragmentFactory.EXTRA_PAYLOAD,
                new ShareActivityPayloadDto(title, null, body, uri, "text/plain", web, "SECTION_YOUR_CREATIONS_GALLERY", status))).setup().get();
    }

    private boolean shown(int id) {
        // isShown is true only if the view and all its ancestors are visible, so a view inside a
        // hidden row also counts as not shown.
        return activity.findViewById(id).isShown();
    }

    private Intent share(int id) {
        activity.findViewById(id).performClick();
        // Each share button starts a wrapper intent, and the intent being checked is the one under
        // EXTRA_INTENT.
        return shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void textSharesWithAppTitleAndBackOpensGallery() {
        // With no URI and no web URL, none of the image buttons may be visible.
        start("Share quote", "Hi", null, null, 0);
        assertEquals("Share quote", activity.getSupportActionBar().getTitle());
        assertEquals("Hi", ((TextView) activity.findViewById(R.id.bodyText)).getText().toString());
        for (int id : new int[]{R.id.previewImage, R.id.whatsappButton, R.id.facebookButton, R.id.instagramButton, R.id.downloadButton, R.id.setAsButton}) {
            assertFalse(shown(id));
        }
        Intent sent = share(R.id.shareButton);
        assertEquals("Hi", sent.getStringExtra(Intent.EXTRA_TEXT));
        // The subject is the app's own title string, not the payload title.
        assertEquals("Engineers Day Greeting Quotes", sent.getStringExtra(Intent.EXTRA_SUBJECT));

        activity.getOnBackPressedDispatcher().onBackPressed();
        // Back starts the gallery's creations fragment and finishes this activity.
        assertEquals(FragmentFactory.FRAGMENT_YOUR_CREATIONS, shadowOf(app).getNextStartedActivity().getIntExtra(FragmentFactory.BUNDLE_KEY_FRAGMENT_ID, -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachButtonRunsItsShareCodeAndAppendsTheAppLinkOnce() {
        App stored = AppServices.getInstance().getApp();
        // A short link is stored, so the generic share text gets the app link appended.
        stored.setTinyUrl("https://example.org/app");
        AppServices.getInstance().getFavoritesStore().saveApp(stored);
        // Each package gets a MAIN/LAUNCHER activity, so the package manager reports it as
        // installed and the buttons pick these variants.
        for (String pkg : new String[]{"com.whatsapp.w4b", "com.facebook.lite", "com.instagram.android"}) {
            var main = new ComponentName(pkg, "Main");
            var filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
        start("Share image", "Body", LOCAL, null, 0);
        assertEquals("com.whatsapp.w4b", share(R.id.whatsappButton).getPackage());
        assertEquals("com.facebook.lite", share(R.id.facebookButton).getPackage());
        assertEquals("com.instagram.android", share(R.id.instagramButton).getPackage());
        Intent chooser = share(R.id.shareButton);
        assertNull(chooser.getPackage());
        // After three targeted shares, the chooser text still holds one link: "Body" + "\r\nTo
        // more " + link. Repeated shares do not stack the link.
        assertEquals("Body\r\nTo more https://example.org/app", chooser.getStringExtra(Intent.EXTRA_TEXT));
        Intent setAs = share(R.id.setAsButton);
        // Set-as hands the local URI to the system with ACTION_ATTACH_DATA.
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(LOCAL, setAs.getDataString());
    }

    @Test
    public void opensWithoutExtrasOrWithoutATitle() {
        // With no extras at all, the activity still opens and shows the body text.
        activity = Robolectric.buildActivity(ShareContentActivity.class).setup().get();
        assertTrue(shown(R.id.bodyText));
        start(null, "Body", LOCAL, null, 0);
        assertTrue(shown(R.id.setAsButton));
    }

    @Test
    public void downloadNeedsAWebUrlAndSetAsALocalUri() {
        start("Share image", null, null, WEB, 0);
        assertTrue(shown(R.id.downloadButton) && !shown(R.id.setAsButton));
        activity.findViewById(R.id.downloadButton).performClick();
        // The shadow DownloadManager keeps the queued request as id 0, which the completion
        // broadcast below names.
        assertEquals(WEB, shadowOf(shadowOf(activity.getSystemService(DownloadManager.class)).getRequest(0)).getUri().toString());
        // the system's completion broadcast is heard once, then the receiver is gone
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
        app.sendBroadcast(complete);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.download_complete_format, "i.png"), ShadowToast.getTextOfLatestToast());
        // After the first completion, no receiver matches the intent any more.
        assertTrue(shadowOf(app).getReceiversForIntent(complete).isEmpty());
        start("Share image", null, LOCAL, null, 0);
        assertTrue(!shown(R.id.downloadButton) && shown(R.id.setAsButton));
        // The "Share App" title alone hides set-as, even with a local URI.
        start("Share App", null, LOCAL, null, 0);
        assertFalse(shown(R.id.setAsButton));
        start("Share image", null, LOCAL, WEB, 1);
        // A status of 1 hides both download and set-as, even though a URI and a web URL are both
        // given.
        assertFalse(shown(R.id.downloadButton) || shown(R.id.setAsButton));
    }
}
