package com.google.android.appflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;

import com.evdenia.dtos.entity.App;
import com.evdenia.dtos.models.ShareActivityPayloadDto;
import com.evdenia.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppFlowHelperTest {

    private SettingsActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private ShareActivityPayloadDto sharedPayload() throws Exception {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        AppTestSupport.runLooperUntil(() -> shadow.peekNextStartedActivity() != null, 10000);
        return shadow.getNextStartedActivity().getParcelableExtra("PAYLOAD");
    }

    @Test
    public void shareAppFromTheMenuAsksPermissionThenSharesTheLogoAsPng() throws Exception {
        App app = new App();
        app.setUuid("edff1df9-e717-40ab-abff-b8ce7c001de3");
        app.setLogo("logo.png");
        AppServices.getInstance().getFavoritesStore().saveApp(app);

        Shadows.shadowOf(activity).clickMenuItem(IdResources.actionShareApp);
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertEquals(102, request.requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, Shadows.shadowOf(activity).getNextStartedActivity().getAction());

        Shadows.shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(102, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShareActivityPayloadDto payload = sharedPayload();
        assertTrue(payload.getUriStr(), payload.getUriStr().startsWith("content://com.google.android.appflow.fileprovider/"));
        assertTrue(payload.getUriStr().endsWith(".png"));
        assertTrue(payload.getBody().contains(AppServices.getInstance().getFeatureFlags().getShareUrl(activity)));
    }

    @Test
    public void withoutLogoTheBundledLogoIsSharedThroughTheGallery() throws Exception {
        Shadows.shadowOf(activity.getApplication()).grantPermissions(activity.getStoragePermission());
        AppServices.getInstance().getFeatureFlags().shareApp(activity, false);
        ShareActivityPayloadDto payload = sharedPayload();
        assertEquals("image/*", payload.getContentType());
        assertTrue(payload.getUriStr(), payload.getUriStr().startsWith("content://media/"));
    }
}
