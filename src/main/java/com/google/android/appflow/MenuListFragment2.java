/*
 * Shows the list of menus in a recycler view, with an optional search box. onCreateView reads the
 * arguments, creates MenuListPresenter and the adapter, starts loading menus for the app's uuid
 * and turns the refresh spinner on. The presenter answers through onDataLoaded, which sorts and
 * fills the adapter and stops the spinner. It then shows an empty-list message when nothing is
 * left. Search appears only when the SEARCH_BAR tag is set, and closing the search view reloads
 * the full list.
 */
package com.google.android.appflow;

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

public class MenuListFragment2 extends BaseFragment implements MenuListView {
    MenuAdapter adapter;
    MenuListBinding binding;
    BaseAdActivity activity;
    private MenuListPresenter presenter;
    SearchView searchView;
    private String screenTitle = null;

    public MenuListFragment2() {
    }

    public static MenuListFragment2 newInstance(Bundle bundle) {
        MenuListFragment2 fragment = new MenuListFragment2();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A missing title key yields an empty string, while a missing bundle leaves screenTitle null.
     */
    private void loadArguments() {
        Bundle bundle = this.getArguments();
        if (bundle == null) {
            AppServices.getInstance().getLogger().log("MenuListFragment", "Bundle is null");
            return;
        }
        this.screenTitle = bundle.getString("BUNDLE_KEY_SCREEN_TITLE", "");
    }

    private void setupRecycler() {
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(activity);

        binding.recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new MenuAdapter(this.activity, false, AdmobAdsModule.AdSizeType.MEDIUM);
        // The listener reads presenter only when an item is clicked, so a presenter set later in
        // onCreateView is still used.
        adapter.setOnItemClickListener(new MenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Menu menu) {
                MenuListFragment2.this.presenter.onMenuClicked(view, menu);
            }
        });
        binding.recyclerView.setAdapter(this.adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment gets no onCreateOptionsMenu or onPrepareOptionsMenu calls, and
        // the search item is never set up.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);

        // When the tag is missing the item is hidden and the method returns early, so no search
        // listeners are attached.
        if (AppServices.getInstance().getAppFlowHelper().isGreetingTag("SEARCH_BAR")) {
            searchMenuItem.setVisible(true);
        } else {
            searchMenuItem.setVisible(false);
            super.onCreateOptionsMenu(menu, inflater);
            return;
        }

        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setIconifiedByDefault(true);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                presenter.loadMenus(AppServices.getInstance().getApp().getUuid());
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Typing searches only from three characters on: "ab" does nothing, "abc" calls
                // search.
                if (query != null && query.length() >= 3) {
                    presenter.search(query);
                }

                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Unlike onQueryTextChange, submit searches any query length, and it drops focus first.
                searchView.clearFocus();

                presenter.search(query);

                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = MenuListBinding.inflate(inflater, container, false);
        // The cast assumes the host activity is a BaseAdActivity; presenter, adapter and the
        // progress and empty-message calls all use it.
        this.activity = (BaseAdActivity) this.getActivity();
        loadArguments();

        presenter = new MenuListPresenter(activity, this);

        setupRecycler();

        presenter.loadMenus(AppServices.getInstance().getApp().getUuid());
        // The spinner stays on until onDataLoaded turns it off.
        binding.recyclerView.getSwipeToRefresh().setRefreshing(true);

        AppServices.getInstance().getAppFlowHelper().setBackgroundImage(binding.getRoot(), activity);

        return binding.getRoot();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(android.view.Menu menu) {
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // Keeps the search item to the SEARCH_BAR flag, as onCreateOptionsMenu set it.
        searchMenuItem.setVisible(AppServices.getInstance().getAppFlowHelper().isGreetingTag("SEARCH_BAR"));
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public String getTitle() {
        return "Engineers Day Greeting Quotes";
    }

    @Override
    public void onDataLoaded(List menus, boolean isFiltered) {
        this.activity.hideProgress();
        adapter.clear();
        if (menus != null
                && menus.size() > 0) {
            Collections.sort(menus);

            adapter.addAll(menus);
            adapter.bindRecyclerView(binding.recyclerView);
        }

        binding.recyclerView.getSwipeToRefresh().setRefreshing(false);

        // A null message is passed when the list has items; with no items, the filtered message is
        // used after a search and the general one otherwise.
        activity.showEmptyMessage(binding.recyclerView, adapter.getItemCount() == 0 ? (isFiltered ? activity.getResources().getString(StringResources.empty_filtered_message) : activity.getResources().getString(StringResources.empty_list_message)) : null);
    }
}
