package com.evdenia.widget;

import static org.junit.Assert.*;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import com.evdenia.dtos.entity.App;
import com.evdenia.dtos.models.ShareActivityPayloadDto;
import com.google.android.appflow.AppServices;
import com.google.android.appflow.AppTestSupport;
import com.google.android.appflow.FragmentFactory;
import com.google.android.appflow.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareContentActivityTest {

    private static final String WEB = "http://127.0.0.1/images/img01.png";
    private static final String LOCAL = Uri.fromFile(new File("missing.png")).toString();
    private ShareContentActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    private void start(String title, String subject, String body, String uri, String web, int status) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareContentActivity.class).putExtra("PAYLOAD",
                new ShareActivityPayloadDto(title, subject, body, uri, "text/plain", web, "SECTION_YOUR_CREATIONS_GALLERY", status));
        activity = Robolectric.buildActivity(ShareContentActivity.class, intent).setup().get();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Clicks a button and returns the intent inside the chooser it starts. */
    private Intent share(int id) {
        activity.findViewById(id).performClick();
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void textPayloadIsSharedThroughTheChooserAndBackReturnsToTheGallery() {
        start("Share quote", "Subject", "Happy Engineers Day", null, null, 0);
        assertEquals("Share quote", activity.getSupportActionBar().getTitle());
        assertEquals(View.INVISIBLE, visibility(R.id.previewImage));
        assertEquals("Happy Engineers Day", ((android.widget.TextView) activity.findViewById(R.id.bodyText)).getText().toString());
        for (int id : new int[]{R.id.whatsappButton, R.id.facebookButton, R.id.instagramButton, R.id.downloadButton, R.id.setAsButton}) {
            assertEquals(View.GONE, visibility(id));
        }
        Intent sent = share(R.id.shareButton);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Happy Engineers Day", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Subject", sent.getStringExtra(Intent.EXTRA_SUBJECT));

        activity.getOnBackPressedDispatcher().onBackPressed();
        Intent gallery = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentFactory.FRAGMENT_YOUR_CREATIONS, gallery.getIntExtra(FragmentFactory.BUNDLE_KEY_FRAGMENT_ID, -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachButtonRunsItsShareCode() {
        for (String pkg : new String[]{"com.whatsapp.w4b", "com.facebook.lite", "com.instagram.android"}) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
            Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
        }
        start("Share image", "Subject", "Body", LOCAL, null, 0);
        assertEquals("com.whatsapp.w4b", share(R.id.whatsappButton).getPackage());
        assertEquals("com.facebook.lite", share(R.id.facebookButton).getPackage());
        assertEquals("com.instagram.android", share(R.id.instagramButton).getPackage());
        assertNull(share(R.id.shareButton).getPackage());
        Intent setAs = share(R.id.setAsButton);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(LOCAL, setAs.getDataString());

        start("Share image", null, null, null, WEB, 0);
        activity.findViewById(R.id.downloadButton).performClick();
        DownloadManager downloads = activity.getSystemService(DownloadManager.class);
        assertEquals(WEB, Shadows.shadowOf(Shadows.shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void appLinkIsAppendedOnceAndSubjectFallsBackToAppTitle() {
        App app = new App();
        app.setUuid("edff1df9-e717-40ab-abff-b8ce7c001de3");
        app.setTitle("Stored title");
        app.setTinyUrl("https://example.org/app");
        AppServices.getInstance().getFavoritesStore().saveApp(app);
        start("Share quote", null, "Body", null, null, 0);
        share(R.id.shareButton);
        Intent second = share(R.id.shareButton);
        assertEquals("Body\r\nTo more https://example.org/app", second.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Stored title", second.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void downloadNeedsAWebUrlAndSetAsALocalUri() {
        start("Share image", null, null, null, WEB, 0);
        assertEquals(View.VISIBLE, visibility(R.id.downloadButton));
        assertEquals(View.GONE, visibility(R.id.setAsButton));
        start("Share image", null, null, LOCAL, null, 0);
        assertEquals(View.GONE, visibility(R.id.downloadButton));
        assertEquals(View.VISIBLE, visibility(R.id.setAsButton));
        start("Share App", null, null, LOCAL, null, 0);
        assertEquals(View.GONE, visibility(R.id.setAsButton));
        start("Share image", null, null, LOCAL, WEB, 1);
        assertEquals(View.GONE, visibility(R.id.downloadButton));
        assertEquals(View.GONE, visibility(R.id.setAsButton));
    }
}
