package com.google.android.appflow;

import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;

import com.evdenia.base.WrapContentLinearLayoutManager;
import com.evdenia.dtos.entity.Menu;

import java.util.Collections;
import java.util.List;

/**
 * Shows the menus of the current app and, when enabled, lets the user search them.
 */
public class MenuListFragment extends BaseFragment implements MenuListView
{
    /*=========================================================================
     * Declaration of the required Variable
     *========================================================================= */
    BaseAdActivity activity;

    private final String tag = "MenuListFragment";
    private String screenTitle = null;
    private MenuListPresenter presenter;

    MenuListBinding binding;
    MenuAdapter adapter;
    SearchView searchView;

    /*=========================================================================
     * initializes a new instance of this class.
     *========================================================================= */
    public MenuListFragment() {}

    /*=========================================================================
     * Use this factory method to create a new instance of
     * MenuListFragment using the provided parameters.
     * param args This fragment takes parameter of type "Bundle".
     *========================================================================= */
    public static MenuListFragment newInstance(Bundle args) {
        MenuListFragment fragment = new MenuListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /*=========================================================================
     * This reads the parameter from Bundle that we are passing.
     *========================================================================= */
    private void readTitleArgument(){
        // Without arguments, screenTitle stays null. A missing title key gives an empty string.
        BaseBundle arguments = getArguments();
        if (arguments == null) {
            AppServices.getInstance().getLogger().log(tag, "Bundle is null");
            return;
        }

        screenTitle = arguments.getString("BUNDLE_KEY_SCREEN_TITLE", "");
    }

    /*=========================================================================
     * Fragment's lifecycle events
     *========================================================================= */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Add this Menu to Activity Menu and can receive Menu callbacks
        setHasOptionsMenu(true);
    }

    /*=========================================================================
     * This method is called from activity so that fragment can add its own
     * menu to actionbar menu. If you do not do this it will not be displayed.
     * param menu The options menu in which you place your items.
     * param menuInflater The menuinflater.
     *========================================================================= */
    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater menuInflater) {
        //To add new Item to menu call the Inflater so that newly added items gets added
        menuInflater.inflate(MenuResources.searchMenu, menu);

        //To add new Item to menu (App Supports the Search Option)
        MenuItem searchItem = menu.findItem(IdResources.actionSearch);
        // The search item is set up only with the SEARCH_BAR tag. Otherwise it stays hidden.
        if(AppServices.getInstance().getAppFlowHelper().isGreetingTag("SEARCH_BAR")) {
            searchItem.setVisible(true);

            //Setup SearchView
            searchView = (SearchView) searchItem.getActionView();
            searchView.setIconifiedByDefault(true);

            // Handle the event when user clicks the "Close" button to clear the search results.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Update UI to show the full listing of menu.
                    presenter.loadMenus(AppServices.getInstance().getApp().getUuid());
                    return false;
                }
            });

            // Define the listener for filtering results based on the entered keyword.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {
                    // Trigger the search query when the keyword length
                    // is at least 3.
                    if(query != null && query.length() >= 3){
                        presenter.search(query);
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String newText) {
                    // Invoked when the query is submitted. We can update the
                    // UI or hide the keyboard at this point.
                    searchView.clearFocus();
                    presenter.search(newText);
                    return true;
                }
            });
        }
        else
            searchItem.setVisible(false);

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /*=========================================================================
     * Inflate the layout for this fragment and initializes a new instance
     * of this class.
     *========================================================================= */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity must be set before the presenter and adapter are built, since both take it.
        // The cast fails if the host is not a BaseAdActivity.
        binding = MenuListBinding.inflate(inflater, container, false);
        activity = (BaseAdActivity) getActivity();
        //Get the Parameter pass to the fragment and assign it to the Screen Title.
        readTitleArgument();

        //Initialize what ever we want from the start.
        presenter = new MenuListPresenter(activity, this);
        // The adapter must exist before loadMenus, because onDataLoaded writes into it.
        setupRecyclerView();
        presenter.loadMenus(AppServices.getInstance().getApp().getUuid());
        binding.recyclerView.getSwipeToRefresh().setRefreshing(true);

        //Set the background of this layout
        AppServices.getInstance().getAppFlowHelper().setBackgroundImage(binding.getRoot(), activity);

        //Returns the View
        return binding.getRoot();
    }

    /*=========================================================================
     * This method is called when fragment receive option menu item selection.
     *========================================================================= */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /*=========================================================================
     * This method is called before the options menu is shown.
     *========================================================================= */
    @Override
    public void onPrepareOptionsMenu(android.view.Menu menu) {
        //Show the Search menu only with the SEARCH_BAR tag
        menu.findItem(IdResources.actionSearch).setVisible(AppServices.getInstance().getAppFlowHelper().isGreetingTag("SEARCH_BAR"));
        super.onPrepareOptionsMenu(menu);
    }

    /*=========================================================================
     * This method should return the string to display at top of parent
     *========================================================================= */
    @Override
    public String getTitle() {
        // The title is fixed and does not use screenTitle.
        return "Engineers Day Greeting Quotes";
    }

    /*=========================================================================
     * This method will set the recycler view with adapter with all the
     * required settings.
     *========================================================================= */
    private void setupRecyclerView() {
        //Set the layoutManager to RecyclerView
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(activity);
        binding.recyclerView.setLayoutManager(layoutManager);

        //Bind the Adapter to RecyclerView
        adapter = new MenuAdapter(activity);
        adapter.setOnItemClickListener(new MenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Menu menu) {
                presenter.onMenuClicked(view, menu);
            }
        });
        binding.recyclerView.setAdapter(adapter);
    }

    /*=========================================================================
     * Views Interfaces Callbacks
     *========================================================================= */
    @Override
    public void onDataLoaded(List<Menu> menus, boolean isSearchResult) {
        activity.hideProgress();

        // A null result leaves the adapter's previous items in place. Sorting happens in
        // place on the given list, so Menu must be comparable.
        if(menus != null){
            Collections.sort(menus);
            adapter.setItems(menus);
        }

        binding.recyclerView.getSwipeToRefresh().setRefreshing(false);

        String emptyText = null;
        // The empty message is shown only when the adapter holds nothing. Otherwise emptyText
        // stays null, which hides the empty view.
        if(adapter.getItemCount() == 0) { //No items present to display Empty List Message
            if(isSearchResult) {
                emptyText = activity.getResources().getString(StringResources.noSearchResults);
            }
            else {
                emptyText = activity.getResources().getString(StringResources.emptyList);
            }
        }

        activity.showEmptyMessage(binding.recyclerView, emptyText);
    }
}
