/*
 * Robolectric tests of the settings screen: each test presses a button on the activity's binding
 * and checks the intent the shadow application recorded, or the screen that intent opens. setUp
 * must run AppTestSupport.setUp first, because it clears the app's singletons and store; the
 * premium-package preference is then written, and only after that is SettingsActivity built. click
 * presses a view and takes the next started intent off the shadow's queue. screen replays that
 * intent into a host activity and returns the fragment's root view. shared polls until a share
 * payload arrives.
 */
package com.evdenia.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.content.pm.PackageManager;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import com.evdenia.base.ChildActivity;
import com.evdenia.base.WithNativeAdsChildActivity;
import com.evdenia.dtos.entity.App;
import com.evdenia.dtos.models.ShareActivityPayloadDto;
import com.google.android.appflow.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * JUnit makes a new test instance per method, so this is the application Robolectric set up
     * for the running test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private SettingsActivity settings;
    private SettingsBinding b;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        // Written before the activity is built because the premium button's visibility is fixed at
        // setup: the last test shows that a freshly built activity with "short" stored hides the
        // button.
        AppServices.getInstance().getImageShareHelper().putStringPref(app, "PREFKEY_primiumAppPackage", "com.premium");
        // setup() drives create, start and resume, so the binding's views exist and accept clicks.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        b = settings.binding;
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so a button that starts
     * nothing returns null here and a leftover intent would be read by the next call.
     */
    private Intent click(View button) {
        button.performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    private View screen(Class<? extends BaseAdActivity> host, View button) {
        // The first child of the fragment container is the root view of the fragment the host put
        // there for the intent's fragment id.
        return ((ViewGroup) Robolectric.buildActivity(host, click(button)).setup().get().findViewById(IdResources.fragmentContainer)).getChildAt(0);
    }

    @Test
    public void buttonsShareContactMailSocialAndRemoveAds() {
        assertEquals(FragmentFactory.FRAGMENT_CONTACTS, click(b.contactButton).getIntExtra(FragmentFactory.BUNDLE_KEY_FRAGMENT_ID, -1));
        // The email button starts a wrapper intent, and the targeted package sits on the inner
        // intent under EXTRA_INTENT.
        assertEquals("com.google.android.gm", click(b.emailButton).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getPackage());
        assertEquals("com.facebook.katana", click(b.facebookButton).getPackage());
        // A browser activity with a VIEW/http filter is registered, and checkActivities(true)
        // makes any start with no matching activity throw, so the social link must be a plain http
        // VIEW intent to pass.
        var browser = new ComponentName("web", "View");
        var filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        shadowOf(app).checkActivities(true);
        assertEquals("http://instagram.com/brightleafapps", click(b.instagramButton).getDataString());

        // Pressing the button only shows a confirm dialog. The looper is idled so the dialog is
        // up, and idled again after the positive press so the ads-off change is applied before it
        // is read.
        b.removeAdsButton.performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(AppServices.getInstance().getNetworkModule().isAdsEnabled());
    }

    private ShareActivityPayloadDto shared() throws Exception {
        // Sharing prepares the image off the main thread, so the main looper is polled for up to
        // 10 s; peek leaves the intent queued for the get on the next line.
        AppTestSupport.runLooperUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        return shadowOf(app).getNextStartedActivity().<ShareActivityPayloadDto>getParcelableExtra(FragmentFactory.EXTRA_PAYLOAD);
    }

    @Test
    public void shareAppFromMenuOrButtonAsksPermissionThenSharesLogoAsPng() throws Exception {
        App stored = AppServices.getInstance().getApp();
        stored.setLogo("logo.png");
        AppServices.getInstance().getFavoritesStore().saveApp(stored);
        shadowOf(settings).clickMenuItem(IdResources.actionShareApp);
        // The storage permission is not yet held, so the first share only starts the platform's
        // permission request and no share.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());

        String[] permission = shadowOf(settings).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(permission);
        // Robolectric does not deliver the permission result by itself, so the test grants the
        // permission and calls the callback with the request code the activity used.
        settings.onRequestPermissionsResult(102, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        ShareActivityPayloadDto fromMenu = shared();
        assertTrue(fromMenu.getUriStr().matches("content://com.google.android.appflow.fileprovider/.*\\.png"));
        // The permission is now held, so the button, and the helper called directly, share at
        // once; all three routes must produce the same body.
        b.shareAppButton.performClick();
        assertEquals(fromMenu.getBody(), shared().getBody());
        AppServices.getInstance().getAppFlowHelper().shareApp(settings, true);
        assertEquals(fromMenu.getBody(), shared().getBody());
    }

    @Test
    public void rateSharesTheBundledLogoThroughTheGallery() throws Exception {
        // The permission is granted up front, so the rate button shares straight away without a
        // request.
        shadowOf(app).grantPermissions(settings.getStoragePermission());
        b.rateButton.performClick();
        assertTrue(shared().getUriStr().startsWith("content://media/"));
        // a blank logo gives no image URL either
        App stored = AppServices.getInstance().getApp();
        // A logo of a single space is still treated as no logo, and the bundled image is shared
        // through the media store, as in the first check.
        stored.setLogo(" ");
        AppServices.getInstance().getFavoritesStore().saveApp(stored);
        b.rateButton.performClick();
        assertTrue(shared().getUriStr().startsWith("content://media/"));
    }

    @Test
    public void appListsShowBackendLinksAndOpenTheStore() throws Exception {
        // The backend lists i+1 apps for the i-th button: 1 promoted, 2 similar, 3 more. The
        // adapter is filled asynchronously, so each list is polled for up to 5 s.
        View[] buttons = {b.promotedAppsButton, b.similarAppsButton, b.moreAppsButton};
        for (int i = 0; i < 3; i++) {
            ListView list = (ListView) screen(WithNativeAdsChildActivity.class, buttons[i]);
            assertTrue(AppTestSupport.runLooperUntil(() -> list.getAdapter() != null, 5000));
            assertEquals(i + 1, list.getCount());
            list.performItemClick(null, 0, 0);
        }
        // Tapping an app row opens its store page as a market details link.
        assertEquals("market://details?id=com.example.teachersday", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void premiumButtonFollowsStoredPackageAndOpensFeedbackForm() {
        assertEquals(View.GONE, b.brandLogo.getVisibility());
        // The premium button opens a feedback form: child 0 is the text field and child 1 the send
        // button.
        ViewGroup form = (ViewGroup) screen(ChildActivity.class, b.premiumAppButton);
        ((EditText) form.getChildAt(0)).setText("Great");
        Intent mail = click(form.getChildAt(1)).getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail body is the support header, a blank line, then the typed text; for example,
        // "Great" gives header + "\n\nGreat".
        assertEquals(AppServices.getInstance().getImageShareHelper().getSupportEmailHeader(app) + "\n\nGreat", mail.getStringExtra(Intent.EXTRA_TEXT));

        AppServices.getInstance().getImageShareHelper().putStringPref(app, "PREFKEY_primiumAppPackage", "short");
        // Only a newly built activity is checked, since the stored package is read at setup.
        assertEquals(View.GONE, Robolectric.buildActivity(SettingsActivity.class).setup().get().binding.premiumAppButton.getVisibility());
    }
}
