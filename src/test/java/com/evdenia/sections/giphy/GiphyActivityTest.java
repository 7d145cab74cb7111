package com.evdenia.sections.giphy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.evdenia.dtos.entity.App;
import com.evdenia.dtos.models.ShareActivityPayloadDto;
import com.google.android.appflow.AppServices;
import com.google.android.appflow.AppTestSupport;
import com.google.android.appflow.FragmentFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class GiphyActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
    }

    private static DialogFragment picker(GiphyActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("giphy_dialog");
    }

    @Test
    public void thePickerOpensByItselfAndAPickedGifIsShownAndShared() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        GiphyActivity activity = Robolectric.buildActivity(GiphyActivity.class).setup().get();
        assertTrue(AppTestSupport.runLooperUntil(() -> list(activity) != null && list(activity).getCount() == 5, 5000));

        list(activity).performItemClick(null, 0, 0);
        AppTestSupport.runLooper(100);
        assertEquals(View.VISIBLE, activity.binding.gifImage.getVisibility());
        assertEquals(View.GONE, activity.binding.emptyView.getVisibility());

        activity.binding.shareButton.performClick();
        assertTrue(AppTestSupport.runLooperUntil(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null, 5000));
        Intent share = Shadows.shadowOf(activity).getNextStartedActivity();
        ShareActivityPayloadDto payload = share.getParcelableExtra(FragmentFactory.EXTRA_PAYLOAD);
        assertEquals("image/gif", payload.getContentType());
        assertTrue(payload.getUriStr().startsWith("content://com.google.android.appflow.fileprovider/"));
    }

    private static ListView list(GiphyActivity activity) {
        DialogFragment picker = picker(activity);
        return picker == null || picker.getView() == null ? null : (ListView) ((ViewGroup) picker.getView()).getChildAt(2);
    }

    @Test
    public void aKeyOfFiveCharactersKeepsThePickerShutAndSixOpenIt() throws Exception {
        App app = new App();
        app.setUuid("edff1df9-e717-40ab-abff-b8ce7c001de3");
        app.setGiphySdkKey(" abcde ");
        AppServices.getInstance().getFavoritesStore().saveApp(app);
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        GiphyActivity activity = Robolectric.buildActivity(GiphyActivity.class).setup().get();
        assertFalse(AppTestSupport.runLooperUntil(() -> picker(activity) != null, 1000));
        activity.binding.pickButton.performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNull(picker(activity));

        // the stored app, now read from the cache, with one character more
        AppServices.getInstance().getApp().setGiphySdkKey(" abcdef ");
        GiphyActivity second = Robolectric.buildActivity(GiphyActivity.class).setup().get();
        assertTrue(AppTestSupport.runLooperUntil(() -> picker(second) != null, 2000));
    }
}
