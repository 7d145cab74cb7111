/*
 * Shows a paged, searchable list of images and opens a details screen when an item is tapped.
 * onCreate inflates the binding, then setupRecyclerView builds the list and starts the first load.
 * loadImages runs fetchImages through TaskExecutor, and its callback passes a response to
 * onImagesLoaded and showResults only while it belongs to the newest load. showResults appends the
 * images, stores the server's page total and sets the empty message. The more-listener, the search
 * box's submit and its close all call loadImages again, sharing searchQuery, pageCount and
 * latestLoad.
 */
package com.evdenia.sections.imagesearch;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.google.android.appflow.AdmobAdsModule;
import com.google.android.appflow.AppServices;
import com.google.android.appflow.FragmentFactory;
import com.google.android.appflow.ImageSearchBinding;
import com.google.android.appflow.MenuResources;
import com.google.android.appflow.SpacingItemDecoration;
import com.google.android.appflow.StringResources;
import com.google.android.appflow.TaskExecutor;
import com.google.android.appflow.IdResources;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.evdenia.base.ChildActivity;
import com.evdenia.base.WrapContentGridLayoutManager;
import com.evdenia.dtos.entity.MediaFile;
import com.evdenia.dtos.responsedto.ImageSearchResponse;

public class ImageSearchActivity extends ChildActivity {
    ImageSearchBinding binding;
    SearchView searchView;
    ImageSearchAdapter adapter;
    /**
     * An empty or blank value here makes loadImages substitute its default query.
     */
    String searchQuery ="";
    /**
     * The page total from the last accepted response. It starts at 0, so the more-listener loads
     * nothing until a response has arrived.
     */
    private long pageCount =0;
    /**
     * Items asked for per request, and the unit calculatePageCount divides by.
     */
    private int pageSize = 10;
    // Counts the loads started; only the latest one's response is shown.
    private int latestLoad = 0;

    // Number of pages needed to hold the given item count, rounded up.
    private int calculatePageCount(int count) {
        // For example, 25 items give 25 / 10 = 2 with remainder 5, so 3 pages; 0 items give 0
        // pages.
        int pageCount = count / pageSize;
        if (count % pageSize > 0) {
            pageCount++;
        }
        return pageCount;
    }

    private void setupRecyclerView()
    {
        // A grid with a single column, so items stack as a plain list.
        WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(this, 1);
        binding.imageList.addItemDecoration(new SpacingItemDecoration(10, 1));
        binding.imageList.setLayoutManager(layoutManager);
        binding.imageList.getRecyclerView().setHasFixedSize(true);
        adapter = new ImageSearchAdapter(this,true, AdmobAdsModule.AdSizeType.SMALL);
        binding.imageList.setAdapter(adapter);
        binding.imageList.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                // Compares the server's page total with the pages already held: with pageCount 5
                // and 30 items, 3 pages are held, 5 > 3 and 30 >= 10, so loadImages runs with
                // offset 30, which is page 3.
                int pageCount = calculatePageCount(adapter.getItemCount());
                if ((ImageSearchActivity.this.pageCount > pageCount) && (adapter.getItemCount() >= pageSize)) {
                    loadImages(adapter.getItemCount(), searchQuery != null && searchQuery.length() > 0);
                } else {
                    // Without these calls the list would keep its loading footer after the last
                    // page.
                    binding.imageList.hideMoreProgress(); // Hide the more progress if there are no more pages
                    binding.imageList.setLoadingMore(false); // Set loading more to false
                }
            }
        }, 10);

        adapter.setOnItemClickListener(new ImageSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, MediaFile mediaFile) {
                AppServices.getInstance().getImageShareHelper().highlight(view,5);
                AppServices.getInstance().getTracker().trackEvent(ImageSearchActivity.this, "MediaFile->show details", "Id=" + mediaFile.getUuid()+ ", title=" + mediaFile.getTitle()+ ", url=" + mediaFile.getUrl());

                FragmentFactory.getInstance().openMediaDetails(ImageSearchActivity.this,mediaFile);
            }
        });

        // The first load runs with no query, which loadImages replaces with its default.
        if(adapter.getItemCount() == 0)
        {
            searchQuery = "";
            loadImages(adapter.getItemCount(),false);
        }
        binding.imageList.getSwipeToRefresh().setRefreshing(true);
    }

    /**
     * Runs inside the TaskExecutor task with the query that loadImages read when the load started.
     */
    private ImageSearchResponse fetchImages(String query, int page) {
        return AppServices.getInstance().getNetworkModule().searchImages(query, page, pageSize);
        }

    /**
     * Always passes true as isSearchCall, so an empty list shows the no-images-found text.
     */
    private void onImagesLoaded(ImageSearchResponse response) {
        showResults(response,true);
        binding.imageList.getSwipeToRefresh().setRefreshing(false);
    }


    @Override
    public String getScreenTitle() {
        return "Image Search";
    }

    /**
     * Only logs when extras are missing; no extra is read.
     */
    @Override
    public void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            AppServices.getInstance().getLogger().debug("ImageSearchActivity", "Bundle is null");
            return;
        }
    }

    /**
     * The offset becomes a page through calculatePageCount: offset 0 gives page 0, 10 gives page
     * 1, and 25 gives page 3.
     */
    public void loadImages(int offset,boolean isSearchCall) {
        binding.imageList.getSwipeToRefresh().setRefreshing(true);
        // A blank query is replaced here, so the first load and the load after closing the search
        // box both fetch the default results.
        if (searchQuery == null || searchQuery.trim().length() == 0) {
            searchQuery = "Engineers Day Greeting Quotes";
        }
        int page = calculatePageCount(offset);
        // The task works on this copy, so a later change to searchQuery cannot alter a request
        // that is already in flight.
        String query = searchQuery;
        int load = ++latestLoad;
        // A response that a newer load (a new search, a close or another page) has overtaken is
        // dropped, so it neither mixes old images into the list nor overwrites pageCount.
        TaskExecutor.getInstance().submit(
                () -> fetchImages(query, page),
                result -> {
                    if (load == latestLoad) {
                        onImagesLoaded((ImageSearchResponse) result);
                    }
                }
        );
    }

    public void showResults(ImageSearchResponse result,boolean isSearchCall) {
        // A null response leaves pageCount and the list as they were but still clears the refresh
        // spinner.
        hideProgress();
        if (result != null)
        {
            // Each accepted response overwrites the page total that onMoreAsked compares against.
            pageCount = result.getPageCount();
            if ((result.getImages() != null) && result.getImages().size() > 0)
            {
                adapter.addImages(result.getImages());
            }
        }
        binding.imageList.getSwipeToRefresh().setRefreshing(false);

        String emptyText = null;

        // showEmptyMessage gets a message only while the list is empty; otherwise it gets null.
        if (adapter.getItemCount() == 0)
        {
            // An empty list shows the no-images-found text for a search call and the
            // no-more-images text otherwise.
            emptyText = isSearchCall ? getResources().getString(StringResources.noImagesFound) : getResources().getString(StringResources.noMoreImages);
            showEmptyMessage(binding.imageList, emptyText);
        }
        else {
            showEmptyMessage(binding.imageList, emptyText);
        }
    }

    /**
     * binding must be inflated before setupRecyclerView, which uses it and starts the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ImageSearchBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        readExtras();
        setUpToolbarAndBanner(binding.toolbar,null,null,null);
        setupRecyclerView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResources.IMAGE_SEARCH, menu);
        MenuItem searchItem = menu.findItem(IdResources.SEARCH);
        searchItem.setVisible(true);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setIconifiedByDefault(true);
        // Restores the current query into the box, which after the first load is the default
        // query.
        searchView.setQuery(searchQuery, false);
        searchView.setQueryHint("Enter Query Here");

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing resets to the default results: the query is cleared, the list emptied,
                // and the load starts from offset 0.
                searchQuery = "";
                adapter.clearImages();
                loadImages(adapter.getItemCount(), false);
                return false;  // Return false to allow the SearchView to close
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Returning true without loading means typing alone never searches; only submit
                // does.
                return true;
            }

            @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Submit clears the list before loading, so the offset passed is the
                        // adapter's count after clearing. Incrementing latestLoad also makes any
                        // earlier response be dropped.
                        searchView.clearFocus();
                        searchQuery = query;
                        adapter.clearImages();
                        showEmptyMessage(binding.imageList, getResources().getString(StringResources.searchingImages));
                        loadImages(adapter.getItemCount(), true);
                        return true;
                    }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


}
