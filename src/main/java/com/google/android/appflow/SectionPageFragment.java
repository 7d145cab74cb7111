/*
 * The arguments choose between the two kinds: FRAGMENT_WEB_URL builds a WebUrlPresenter, and any
 * other id builds an HtmlTemplatePresenter. The chosen presenter calls back into showWebUrl or
 * showPage, which keep the current item in a field and load it into the WebView. The options menu
 * can be created before or after that callback, so both paths update the like icon through
 * onLikeChanged, and onOptionsItemSelected acts on whichever item is held.
 */
package com.google.android.appflow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.evdenia.dtos.entity.HtmlTemplatePage;
import com.evdenia.dtos.entity.WebUrl;

import java.util.List;

/**
 * One web link (its page) or one HTML page in a WebView, with like and share in the options menu.
 * The item named in the arguments is taken from the store, where its list saved it, else fetched.
 */
public class SectionPageFragment extends Fragment implements WebUrlView, HtmlTemplateView {

    WebView webView;
    private MenuItem likeItem;
    private WebUrlPresenter webUrlPresenter;
    private HtmlTemplatePresenter pagePresenter;
    private WebUrl webUrl;
    private HtmlTemplatePage page;

    public static SectionPageFragment newInstance(Bundle bundle) {
        SectionPageFragment fragment = new SectionPageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the like and share actions never
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BaseAdActivity activity = (BaseAdActivity) getActivity();
        webView = new WebView(activity);
        // The uuid that SectionItemsFragment.openItem puts under KEY_ITEM.
        String uuid = requireArguments().getString(SectionItemsFragment.KEY_ITEM);
        FavoritesStore store = AppServices.getInstance().getFavoritesStore();
        if (requireArguments().getInt(FragmentFactory.BUNDLE_KEY_FRAGMENT_ID) == FragmentFactory.FRAGMENT_WEB_URL) {
            List<WebUrl> stored = store.getWebUrls(uuid);
            // The first stored match, or null when none is stored, is handed to the presenter
            // before load is called.
            webUrlPresenter = new WebUrlPresenter(activity, this, stored.isEmpty() ? null : stored.get(0));
            webUrlPresenter.load(uuid);
        } else {
            List<HtmlTemplatePage> stored = store.getHtmlTemplatePages(uuid);
            pagePresenter = new HtmlTemplatePresenter(activity, this, stored.isEmpty() ? null : stored.get(0));
            pagePresenter.loadTemplate(uuid);
        }
        return webView;
    }

    @Override
    public void showWebUrl(WebUrl url) {
        webUrl = url;
        if (url != null) {
            webView.loadUrl(url.getFilepath());
            setLiked(url.isLiked());
        } else {
            // A missing web link is shown as an empty HTML page, which also clears page so the
            // menu has no item to act on.
            showPage(null);
        }
    }

    @Override
    public void showPage(HtmlTemplatePage page) {
        this.page = page;
        String html = page != null ? page.getContent() : getString(StringResources.emptyList);
        // A null base URL means the HTML has nothing to resolve relative links against.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        onLikeChanged(page != null && page.isLiked());
    }

    @Override
    public void setLiked(boolean isLiked) {
        onLikeChanged(isLiked);
    }

    @Override
    public void onLikeChanged(boolean isLiked) {
        // Null until the menu exists; onCreateOptionsMenu sets the icon afterwards from the item
        // held at that time.
        if (likeItem != null) {
            likeItem.setIcon(isLiked ? R.drawable.ic_favorite_white_24dp : R.drawable.ic_action_white_favorite);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.quote_detail_menu, menu);
        // The quote detail menu is reused, with its image-share and copy actions hidden.
        menu.findItem(R.id.action_share_as_image).setVisible(false);
        menu.findItem(R.id.action_copy).setVisible(false);
        likeItem = menu.findItem(R.id.action_like);
        onLikeChanged(webUrl != null ? webUrl.isLiked() : page != null && page.isLiked());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean like = item.getItemId() == R.id.action_like;
        boolean share = item.getItemId() == R.id.action_share_as_text;
        // With neither a web link nor a page held, like and share do nothing.
        if (webUrl != null && like) {
            webUrlPresenter.toggleFavourite(webUrl);
        } else if (webUrl != null && share) {
            webUrlPresenter.share(webUrl);
        } else if (page != null && like) {
            pagePresenter.toggleLike(page);
        } else if (page != null && share) {
            pagePresenter.sharePage(page);
        }
        // Fragment's default returns false, so the selection is not reported as consumed.
        return super.onOptionsItemSelected(item);
    }
}
