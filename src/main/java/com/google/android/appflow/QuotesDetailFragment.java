/*
 * Shows a single quote on a gradient background with share, copy and like menu actions. The quote
 * comes from the fragment arguments when given, or else QuotesDetailPresenter loads it by section
 * uuid and returns it through setQuote. Pull to refresh also reloads by section. The attached flag
 * keeps bindQuote from drawing after the fragment is detached. The like icon is set from the quote
 * when the menu is created and later through updateLikeIcon.
 */
package com.google.android.appflow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evdenia.dtos.entity.Quote;
import com.evdenia.dtos.entity.Section;

public class QuotesDetailFragment extends BaseFragment implements QuotesDetailView {

    QuotesDetailBinding binding;
    MenuItem likeMenuItem;
    BaseAdActivity activity;
    private QuotesDetailPresenter presenter;
    /**
     * Set true in onAttach and false in onDetach; bindQuote draws nothing while it is false.
     */
    private boolean attached = false;

    private Section section = null;

    private Quote quote = null;

    public QuotesDetailFragment() {
    }

    public static QuotesDetailFragment newInstance(Bundle bundle) {
        QuotesDetailFragment fragment = new QuotesDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Pull to refresh always reloads from the section, even when the quote came from the
     * arguments.
     */
    private void setupRefresh() {
        binding.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(true);
            }
        });
    }

    /**
     * Does nothing until a quote exists and attached is true, so a presenter result that arrives
     * after onDetach leaves the views alone.
     */
    private void bindQuote() {
        if (quote != null && attached) {
            binding.quoteText.setBackground(GradientFactory.create(Utils.getThemedContext(activity), GradientDirection.LEFT_BOTTOM_TO_RIGHT_TOP));
            binding.quoteText.setText(Utils.fromHtml(quote.getContent()));
            updateLikeIcon(quote.isLiked(), 0);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attached = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    /**
     * The like item stays visible only for a likes section; its icon is set here from a quote that
     * was bound before the menu existed.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.quote_detail_menu, menu);
        likeMenuItem = menu.findItem(R.id.action_like);
        if (!AppServices.getInstance().getAppFlowHelper().isLikesSection(activity, section)) {
            likeMenuItem.setVisible(false);
        }

        if (quote != null) {
            updateLikeIcon(quote.isLiked(), 0);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = QuotesDetailBinding.inflate(inflater, container, false);
        this.activity = (BaseAdActivity) this.getActivity();
        loadArguments();
        setupRefresh();

        // The presenter gets the argument quote, which may be null when the arguments lack one.
        presenter = new QuotesDetailPresenter(activity, this, quote);

        // A quote from the arguments is shown at once; only without one is it loaded from the
        // section.
        if (quote != null) {
            bindQuote();
        } else {
            refresh(false);
        }

        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share_as_text) {
            if (quote != null) {
                AppServices.getInstance().getTracker().trackEvent(activity, "Quotes->share as text", "Id=" + quote.getUuid());
                presenter.shareAsText(quote);
            }
        } else if (item.getItemId() == R.id.action_share_as_image) {
            if (quote != null) {
                // The share task is posted to the quote view's queue, so it runs after the work
                // already pending there.
                binding.quoteText.post(new ShareQuoteImageTask(this));
            }
        } else if (item.getItemId() == R.id.action_copy) {
            if (quote != null) {
                AppServices.getInstance().getTracker().trackEvent(activity, "Quotes->copy", "Id=" + quote.getUuid());
                Utils.copyToClipboard(activity, quote.getContent());
            }
        } else if (item.getItemId() == R.id.action_like) {
            if (quote != null) {
                presenter.toggleLike(quote, 0);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Result callback from the presenter: it hides the activity progress, stores and draws the
     * quote, and stops the refresh spinner.
     */
    @Override
    public void setQuote(Quote quote) {
        this.activity.hideProgress();
        this.quote = quote;
        bindQuote();
        binding.swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public String getTitle() {
        return "Engineers Day Greeting Quotes";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void loadArguments() {
        Bundle bundle = this.getArguments();
        if (bundle == null) {
            AppServices.getInstance().getLogger().log("QuotesDetailFragment", "Bundle is null");
            return;
        }
        // Either value stays null when its key is missing.
        this.section = bundle.getParcelable("BUNDLE_KEY_CURRENT_SECTION");
        this.quote = bundle.getParcelable("BUNDLE_KEY_QUOTE");
    }

    @Override
    public void updateLikeIcon(boolean isLiked, int position) {
        // onCreateOptionsMenu may not have run yet; it sets the icon from the current quote once the menu exists.
        if (likeMenuItem == null) {
            return;
        }

        likeMenuItem.setIcon(isLiked ? R.drawable.ic_favorite_white_24dp : R.drawable.ic_action_white_favorite);
    }

    /**
     * Loads by section uuid, so it relies on the arguments having supplied a section.
     */
    public void refresh(boolean isClicked) {
        presenter.load(section.getUuid());
    }
}
