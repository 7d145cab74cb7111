package com.evdenia.settings;

import static org.junit.Assert.*;

import android.content.*;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.evdenia.base.ChildActivity;
import com.evdenia.base.WithNativeAdsChildActivity;
import com.evdenia.dtos.models.ShareActivityPayloadDto;
import com.google.android.appflow.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsBinding b;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        AppServices.getInstance().getPreferences().putStringPref(RuntimeEnvironment.getApplication(), "PREFKEY_primiumAppPackage", "com.example.premium");
        b = Robolectric.buildActivity(SettingsActivity.class).setup().get().binding;
    }

    private static Intent click(View button) {
        button.performClick();
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static View screen(Class<? extends BaseAdActivity> host, View button) {
        return ((ViewGroup) Robolectric.buildActivity(host, click(button)).setup().get().findViewById(IdResources.fragmentContainer)).getChildAt(0);
    }

    @Test
    public void buttonsShareContactMailAndRemoveAds() {
        ShareActivityPayloadDto payload = click(b.shareAppButton).getParcelableExtra("PAYLOAD");
        assertEquals("Share App", payload.getDlgTitle());
        assertEquals(FragmentFactory.FRAGMENT_CONTACTS, click(b.contactButton).getIntExtra(FragmentFactory.BUNDLE_KEY_FRAGMENT_ID, -1));
        assertEquals("com.google.android.gm", click(b.emailButton).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getPackage());

        b.removeAdsButton.performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(AppServices.getInstance().getCache().isAdsEnabled());
    }

    @Test
    public void appListsShowBackendLinksAndOpenTheStore() throws Exception {
        View[] buttons = {b.promotedAppsButton, b.similarAppsButton, b.moreAppsButton};
        String[] expected = {"Daily Puzzle/1", "Teachers Day Greeting Quotes/2", "Teachers Day Greeting Quotes/3"};
        for (int i = 0; i < 3; i++) {
            ListView list = (ListView) screen(WithNativeAdsChildActivity.class, buttons[i]);
            assertTrue(AppTestSupport.runLooperUntil(() -> list.getAdapter() != null, 5000));
            assertEquals(expected[i], list.getItemAtPosition(0) + "/" + list.getCount());
            list.performItemClick(null, 0, 0);
        }
        assertEquals("market://details?id=com.example.teachersday", Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void premiumButtonFollowsTheStoredPackageAndOpensTheFeedbackForm() {
        assertEquals(View.GONE, b.brandLogo.getVisibility());
        ViewGroup form = (ViewGroup) screen(ChildActivity.class, b.premiumAppButton);
        ((EditText) form.getChildAt(0)).setText("Great app");
        Intent mail = click(form.getChildAt(1)).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@brightleaf.example", mail.getDataString());
        String header = AppServices.getInstance().getPreferences().getSupportEmailHeader(form.getContext());
        assertEquals(header + "\n\nGreat app", mail.getStringExtra(Intent.EXTRA_TEXT));

        AppServices.getInstance().getPreferences().putStringPref(form.getContext(), "PREFKEY_primiumAppPackage", "short");
        assertEquals(View.GONE, Robolectric.buildActivity(SettingsActivity.class).setup().get().binding.premiumAppButton.getVisibility());
    }

    @Test
    public void socialButtonsOpenTheAppIfInstalledElseTheWebPage() {
        for (String[] app : new String[][]{{"com.facebook.katana", "fb"}, {"com.browser", "http"}}) {
            ComponentName component = new ComponentName(app[0], app[0] + "." + app[1]);
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme(app[1]);
            Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
            Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("com.facebook.katana", click(b.facebookButton).getPackage());
        assertEquals("http://instagram.com/brightleafapps", click(b.instagramButton).getDataString());
    }
}
