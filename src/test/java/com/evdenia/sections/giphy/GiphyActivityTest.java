/*
 * Tests GiphyActivity's picker dialog, tagged "giphy_dialog". The dialog opens by itself once data
 * arrives and lists five entries, and a pick hides the empty view and feeds the share button. The
 * second test blocks every TaskExecutor thread so background work finishes only after the activity
 * is stopped. It then checks that no dialog appears while stopped, that the dialog appears after
 * restarting, and that a pick survives recreation.
 */
package com.evdenia.sections.giphy;

import static org.junit.Assert.*;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evdenia.dtos.models.ShareActivityPayloadDto;
import com.google.android.appflow.AppTestSupport;
import com.google.android.appflow.FragmentFactory;
import com.google.android.appflow.TaskExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class GiphyActivityTest {

    private GiphyActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
    }

    private ListView picker() {
        androidx.fragment.app.Fragment picker = activity.getSupportFragmentManager().findFragmentByTag("giphy_dialog");
        // The ListView is taken as the second child of the dialog's root view; the result is null
        // until both the fragment and its view exist.
        return picker != null && picker.getView() != null ? (ListView) ((ViewGroup) picker.getView()).getChildAt(1) : null;
    }

    @Test
    public void pickerOpensByItselfAndThePickedGifIsShownAndShared() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        activity = Robolectric.buildActivity(GiphyActivity.class).setup().get();
        assertTrue(AppTestSupport.runLooperUntil(() -> picker() != null && picker().getCount() == 5, 5000));
        // A null view with position 0 picks the first entry.
        picker().performItemClick(null, 0, 0);
        assertEquals(View.GONE, activity.binding.emptyView.getVisibility());
        activity.binding.shareButton.performClick();
        assertTrue(AppTestSupport.runLooperUntil(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null, 5000));
        // The share screen receives a payload typed "image/gif".
        ShareActivityPayloadDto shared = Shadows.shadowOf(activity).getNextStartedActivity().getParcelableExtra(FragmentFactory.EXTRA_PAYLOAD);
        assertEquals("image/gif", shared.getContentType());
    }

    @Test
    public void pickerWaitsWhileTheScreenIsStoppedAndThePickSurvivesRecreation() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // the app config arrives only after the user has left the screen and its state was saved
        CountDownLatch held = new CountDownLatch(1);
        // TaskExecutor's pool has 4 threads, so these four blocked tasks occupy all of them, and
        // work the activity submits waits in the queue until the latch opens.
        for (int i = 0; i < 4; i++) {
            TaskExecutor.getInstance().submit(() -> { held.await(); return null; }, null);
        }
        ActivityController<GiphyActivity> controller = Robolectric.buildActivity(GiphyActivity.class).setup();
        activity = controller.get();
        // State is saved and the activity is stopped before any queued work has run.
        controller.pause().saveInstanceState(new Bundle()).stop();
        held.countDown();
        // The queued work now finishes while the screen is stopped, and the next line requires
        // that no dialog was shown.
        AppTestSupport.runLooper(500);
        assertNull(picker());
        controller.start().resume();
        assertTrue(AppTestSupport.runLooperUntil(() -> picker() != null && picker().getCount() == 5, 5000));
        picker().performItemClick(null, 0, 0);
        // Flushes the pick's posted work before recreation.
        AppTestSupport.runLooper(0);
        controller.recreate();
        activity = controller.get();
        AppTestSupport.runLooper(500);
        assertEquals(View.VISIBLE, activity.binding.gifImage.getVisibility());
        // After recreation the picked GIF is visible and the dialog is not shown again.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("giphy_dialog"));
    }
}
