package com.evdenia.sections.imagesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.evdenia.dtos.entity.MediaFile;
import com.google.android.appflow.AppTestSupport;
import com.google.android.appflow.FragmentFactory;
import com.google.android.appflow.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ImageSearchActivityTest {

    private ImageSearchActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        activity = Robolectric.buildActivity(ImageSearchActivity.class).setup().get();
    }

    /** Waits until the list holds count items and the spinner has stopped. */
    private int loaded(int count) throws InterruptedException {
        AppTestSupport.runLooperUntil(() -> activity.adapter.getItemCount() == count
                && !activity.binding2.imageList.getSwipeToRefresh().isRefreshing(), 5000);
        return activity.adapter.getItemCount();
    }

    private void scrollToEnd() throws InterruptedException {
        activity.binding2.imageList.getRecyclerView().scrollToPosition(activity.adapter.getItemCount() - 1);
        AppTestSupport.runLooper(100);
    }

    /** Scrolled to the end, the list asks for no further page: no load is running and the count stays. */
    private void assertNoMorePages(int count) throws InterruptedException {
        scrollToEnd();
        assertFalse(activity.binding2.imageList.getSwipeToRefresh().isRefreshing());
        assertEquals(count, activity.adapter.getItemCount());
    }

    private String emptyText() {
        return ((TextView) activity.binding2.imageList.getEmptyView().findViewById(R.id.emptyListText)).getText().toString();
    }

    @Test
    public void searchesPagesAndOpensATappedImage() throws Exception {
        assertEquals("Engineers Day Greeting Quotes", activity.searchQuery);
        assertEquals(20, loaded(20));
        scrollToEnd();
        assertEquals(25, loaded(25));

        activity.searchView.setQuery("bridge", true);
        assertEquals(5, loaded(5));
        activity.searchView.setQuery("", false);
        activity.searchView.setIconified(true);
        assertEquals("Engineers Day Greeting Quotes", activity.searchQuery);
        assertEquals(20, loaded(20));

        activity.binding2.imageList.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_image_content).performClick();
        Intent details = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentFactory.FRAGMENT_MEDIA_DETAILS, details.getIntExtra(FragmentFactory.BUNDLE_KEY_FRAGMENT_ID, -1));
        assertEquals("Engineers Day greeting 1", ((MediaFile) details.getParcelableExtra(FragmentFactory.BUNDLE_KEY_MEDIA_FILE)).getTitle());
    }

    @Test
    public void loadsMoreOnlyWhileTheResponseReportsMorePagesAndSaysWhenNothingMatches() throws Exception {
        loaded(20);
        scrollToEnd();
        loaded(25);
        assertNoMorePages(25);

        activity.searchView.setQuery("bridge", true);
        loaded(5);
        assertNoMorePages(5);

        activity.searchView.setQuery("nothing-like-this", true);
        assertEquals(activity.getString(R.string.searching_images), emptyText());
        assertEquals(0, loaded(0));
        assertEquals(activity.getString(R.string.no_images_found), emptyText());
    }
}
