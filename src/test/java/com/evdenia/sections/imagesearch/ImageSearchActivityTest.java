/*
 * Tests ImageSearchActivity against the served data. The default query loads 20 images, and
 * scrolling to the end loads 5 more. A search replaces the list, an empty result switches the
 * empty-view text, and closing the search restores the default query. The second test checks that
 * when two searches overlap, only the later one's result is kept.
 */
package com.evdenia.sections.imagesearch;

import static org.junit.Assert.*;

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

    /** Waits for count items, then scrolls to the end. */
    private void loaded(int count) throws InterruptedException {
        // Requires the exact count with refreshing ended. Scrolling to the last item then asks for
        // the next page, so loaded(20) is followed by loaded(25).
        assertTrue(AppTestSupport.runLooperUntil(() -> activity.adapter.getItemCount() == count && !activity.binding.imageList.getSwipeToRefresh().isRefreshing(), 5000));
        activity.binding.imageList.getRecyclerView().scrollToPosition(count - 1);
        AppTestSupport.runLooper(0);
    }

    private String emptyText() {
        return ((TextView) activity.binding.imageList.getEmptyView().findViewById(R.id.emptyListText)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        activity = Robolectric.buildActivity(ImageSearchActivity.class).setup().get();
    }

    @Test
    public void pagesSearchesRestoresTheDefaultAndOpensAnImage() throws Exception {
        loaded(20);
        loaded(25);
        assertFalse(activity.binding.imageList.getSwipeToRefresh().isRefreshing());
        assertEquals(25, activity.adapter.getItemCount());
        // Passing true submits the query rather than only typing it.
        activity.searchView.setQuery("bridge", true);
        loaded(5);
        assertEquals(5, activity.adapter.getItemCount());
        activity.searchView.setQuery("none", true);
        // Right after submitting, before the response arrives, the empty view shows the searching
        // text.
        assertEquals(activity.getString(R.string.searching_images), emptyText());
        loaded(0);
        assertEquals(activity.getString(R.string.no_images_found), emptyText());
        // Clearing the text without submitting and closing the search view brings back the default
        // query.
        activity.searchView.setQuery("", false);
        activity.searchView.setIconified(true);
        assertEquals("Engineers Day Greeting Quotes", activity.searchQuery);
        loaded(20);

        // Position 19 is the last item of the first page; its title counts from one, giving "card
        // 20".
        activity.binding.imageList.getRecyclerView().findViewHolderForAdapterPosition(19).itemView.findViewById(R.id.row_image_content).performClick();
        MediaFile file = Shadows.shadowOf(activity).getNextStartedActivity().getParcelableExtra(FragmentFactory.BUNDLE_KEY_MEDIA_FILE);
        assertEquals("Happy Engineers Day card 20", file.getTitle());
    }

    @Test
    public void aNewSearchDropsTheResponseOfTheOneBefore() throws Exception {
        loaded(20);
        activity.searchView.setQuery("bridge", true);
        // "none" is submitted before "bridge" has answered, so the screen must end with the "none"
        // result of 0 items and not the 5 from "bridge".
        activity.searchView.setQuery("none", true);
        AppTestSupport.runLooper(1000);
        assertEquals(0, activity.adapter.getItemCount());
        assertEquals(activity.getString(R.string.no_images_found), emptyText());
    }
}
