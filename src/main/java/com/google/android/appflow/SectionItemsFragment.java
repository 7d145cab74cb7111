/*
 * Reads the screen kind and the optional section from the arguments in onCreateView, builds one
 * helper per action kind, then has load() pick a single data source by kind. Every source ends in
 * show(items, error), which refills the one shared adapter: a repository callback, the network
 * callback, a store query or the section controller. After that, rows and clicks are handled by
 * the runtime type of each item rather than by kind; the one exception is quote screens, which
 * inflate their own row layout. Like toggles and network results come back through the listener
 * methods at the end of the class, which either redraw the rows or open a dialog.
 */
package com.google.android.appflow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evdenia.base.ChildActivity;
import com.evdenia.dtos.entity.Contact;
import com.evdenia.dtos.entity.HtmlTemplatePage;
import com.evdenia.dtos.entity.HtmlTemplatePage_;
import com.evdenia.dtos.entity.PerSetEntity;
import com.evdenia.dtos.entity.Quote;
import com.evdenia.dtos.entity.Quote_;
import com.evdenia.dtos.entity.Section;
import com.evdenia.dtos.entity.Section_;
import com.evdenia.dtos.entity.StaticData;
import com.evdenia.dtos.entity.Story;
import com.evdenia.dtos.entity.WebUrl;
import com.evdenia.dtos.entity.WebUrl_;
import com.evdenia.dtos.models.StatDataListResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.objectbox.Box;
import io.objectbox.Property;

/**
 * A section's items as a plain list, by the fragment id in the arguments: quotes (like and share on
 * each row, a tap opens the quote), stories (a tap shows the text), static pages (a tap shows the
 * page), contacts (call, SMS, share), web links and HTML pages (a tap opens the page) and the
 * favourites (a tap opens that section type). Without a section the liked items of the type are
 * listed, and the contacts screen shows the app's own contact, whose tap writes the support email.
 */
public class SectionItemsFragment extends Fragment implements QuoteListener, StoryPresenter, ContactHandler, SectionView, LoadingCallback {

    /** The uuid of the one web link or HTML page a page screen shows. */
    static final String KEY_ITEM = "BUNDLE_KEY_ITEM_UUID";

    /**
     * Set by casting the host in onCreateView, so this fragment can only live in a BaseAdActivity;
     * any other host fails with a ClassCastException.
     */
    BaseAdActivity activity;
    /**
     * The fragment id from the arguments: it chooses the data source in load() and, for quote
     * screens, the row layout.
     */
    int kind;
    /**
     * Null on the liked-items lists and on the app's own contact screen, and load(), openItem and
     * onContactClick branch on that.
     */
    Section section;
    /**
     * Holds a mix of item types (Quote, Story, StaticData, WebUrl, HtmlTemplatePage, Contact,
     * Section), so titleOf and onItemClick dispatch with instanceof.
     */
    ArrayAdapter<Object> adapter;
    private ListView list;
    private View emptyView;
    private QuoteItemActions quoteActions;
    private StoryShareAction storyActions;
    private BaseContactsController contacts;
    private SectionController sectionController;

    public static SectionItemsFragment newInstance(Bundle bundle) {
        SectionItemsFragment fragment = new SectionItemsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (BaseAdActivity) getActivity();
        kind = requireArguments().getInt(FragmentFactory.BUNDLE_KEY_FRAGMENT_ID);
        section = requireArguments().getParcelable(FragmentFactory.BUNDLE_KEY_CURRENT_SECTION);
        // Each helper gets this fragment as its callback; quoteActions reports each toggled like
        // back through onLikeToggled, which redraws the list.
        quoteActions = new QuoteItemActions(activity, this) {};
        storyActions = new StoryShareAction(activity, this) {};
        contacts = new BaseContactsController(activity, this) {};
        sectionController = new SectionController(activity, this);
        View root = inflater.inflate(R.layout.section_items, container, false);
        list = root.findViewById(R.id.item_list);
        emptyView = root.findViewById(R.id.item_empty);
        // Non-quote rows use row_menu, whose title view ArrayAdapter fills with toString();
        // bindRow then overwrites that text with titleOf.
        adapter = new ArrayAdapter<Object>(activity, R.layout.row_menu, R.id.row_menu_title) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                boolean quote = kind == FragmentFactory.FRAGMENT_QUOTES_LIST;
                // Quote rows reuse the recycled view or inflate row_quote, which must also contain
                // row_menu_title because bindRow writes the title into it.
                return bindRow(position, quote ? (view != null ? view : inflater.inflate(R.layout.row_quote, parent, false)) : super.getView(position, view, parent));
            }
        };
        list.setAdapter(adapter);
        // The click handler receives the item itself, not its position, so onItemClick works for
        // every kind.
        list.setOnItemClickListener((parent, view, position, id) -> onItemClick(adapter.getItem(position)));
        // Runs last, because show() writes into the adapter and the empty view set up above.
        load();
        return root;
    }

    private void load() {
        String uuid = section != null ? section.getUuid() : null;
        DataRepository repository = DataRepository.getInstance();
        // The order of these checks matters: contacts without a section must be caught before the
        // general contacts branch. The section == null branch is only reached by the kinds not
        // matched above it.
        if (kind == FragmentFactory.FRAGMENT_FAVORITES) {
            sectionController.loadSections();
        } else if (kind == FragmentFactory.FRAGMENT_STATIC_DATA) {
            // This fragment is the LoadingCallback, so the result arrives in onLoadingFinished
            // rather than in show().
            AppServices.getInstance().getNetworkModule().fetchStaticDataList(uuid, this);
        } else if (kind == FragmentFactory.FRAGMENT_STORIES) {
            repository.fetch(activity, source -> source.getStoriesBySectionUuid(uuid, AppServices.getInstance().getApp().getUuid()), this::show);
        } else if (kind == FragmentFactory.FRAGMENT_CONTACTS && section == null) {
            Contact own = new Contact();
            own.setTitle(getString(R.string.app_name));
            own.setEmail(getString(R.string.support_email));
            // A null error makes show() put the default empty-list text in place.
            show(Collections.singletonList(own), null);
        } else if (kind == FragmentFactory.FRAGMENT_CONTACTS) {
            repository.fetch(activity, source -> toContacts(source.getPerSetEntity(uuid, SectionType.SECTION_CONTACT.getValue())), this::show);
        } else if (section == null) {
            // Without a section, web links and HTML pages list their liked entries, and every
            // other kind that reaches here lists liked quotes. Example: FRAGMENT_WEB_URL with a
            // null section queries WebUrl where liked is true.
            show(kind == FragmentFactory.FRAGMENT_WEB_URL ? liked(WebUrl.class, WebUrl_.liked)
                    : kind == FragmentFactory.FRAGMENT_HTML_TEMPLATE ? liked(HtmlTemplatePage.class, HtmlTemplatePage_.liked) : liked(Quote.class, Quote_.liked), null);
        } else if (kind == FragmentFactory.FRAGMENT_WEB_URL) {
            repository.getWebUrls(activity, uuid, null, this::show);
        } else if (kind == FragmentFactory.FRAGMENT_HTML_TEMPLATE) {
            repository.fetchPages(activity, uuid, null, this::show);
        } else {
            repository.fetch(activity, source -> toQuotes(source.getPerSetEntity(uuid, SectionType.SECTION_QUOTE.getValue())), this::show);
        }
    }

    /**
     * Reads the local ObjectBox store directly: the stored objects of the type whose flag property
     * is true, in the order the query returns them.
     */
    private <T> List<T> liked(Class<T> type, Property<T> liked) {
        return ObjectBoxStoreProvider.getBoxStore().boxFor(type).query(liked.equal(true)).build().find();
    }

    /**
     * The section's quotes, each with the like flag the user stored for it.
     */
    private List<Quote> toQuotes(List entities) {
        // A null list is passed through, so show() clears the list and shows only the empty text.
        if (entities == null) {
            return null;
        }
        Box<Quote> box = ObjectBoxStoreProvider.getBoxStore().boxFor(Quote.class);
        List<Quote> quotes = new ArrayList<>();
        for (Object o : entities) {
            // Each entry is cast to PerSetEntity; any other type fails here with a
            // ClassCastException.
            PerSetEntity entity = (PerSetEntity) o;
            Quote quote = new Quote();
            quote.setUuid(entity.getUuid());
            quote.setSectionUuid(entity.getCcode());
            quote.setContent(entity.getContent());
            // One store query per entity, so 20 quotes make 20 queries; a quote that was never
            // stored counts as not liked.
            Quote stored = box.query(Quote_.uuid.equal(entity.getUuid())).build().findFirst();
            quote.setLiked(stored != null && stored.isLiked());
            quotes.add(quote);
        }
        return quotes;
    }

    /**
     * The backend sends each contact as JSON in the set entity's content.
     */
    private List<Contact> toContacts(List entities) {
        if (entities == null) {
            return null;
        }
        List<Contact> result = new ArrayList<>();
        for (Object o : entities) {
            // A new Gson is built for every contact; the entity content must be JSON that maps
            // onto Contact.
            result.add(new Gson().fromJson(((PerSetEntity) o).getContent(), Contact.class));
        }
        return result;
    }

    /**
     * The error (offline, server error) is the empty list's message; a list from the store is
     * still shown.
     */
    void show(Object items, String error) {
        // Clearing first makes a repeated call replace the rows instead of appending to them.
        adapter.clear();
        if (items != null) {
            adapter.addAll((List) items);
        }
        ((TextView) emptyView.findViewById(R.id.emptyListText)).setText(error != null ? error : activity.getString(StringResources.emptyList));
        list.setEmptyView(emptyView);
    }

    private View bindRow(int position, View row) {
        Object item = adapter.getItem(position);
        ((TextView) row.findViewById(R.id.row_menu_title)).setText(Utils.fromHtml(titleOf(item)));
        if (item instanceof Quote) {
            ImageView like = row.findViewById(R.id.item_like);
            like.setImageResource(((Quote) item).isLiked() ? R.drawable.ic_favorite_white_24dp : R.drawable.ic_action_white_favorite);
            // The like and share listeners are set again on every bind, because a recycled row may
            // have shown another quote.
            like.setOnClickListener(v -> quoteActions.toggleLike((Quote) item, position));
            row.findViewById(R.id.item_share).setOnClickListener(v -> quoteActions.shareQuote((Quote) item));
        }
        return row;
    }

    private String titleOf(Object item) {
        if (item instanceof Quote) {
            return ((Quote) item).getContent();
        } else if (item instanceof Story) {
            return ((Story) item).getTitle();
        } else if (item instanceof StaticData) {
            return ((StaticData) item).getTitle();
        } else if (item instanceof WebUrl) {
            return ((WebUrl) item).getTitle();
        } else if (item instanceof HtmlTemplatePage) {
            return ((HtmlTemplatePage) item).getTitle();
        } else if (item instanceof Contact) {
            Contact c = (Contact) item;
            // Each non-null field goes on its own line after the bold title. Example: title "A",
            // phone "1" and all other fields null give "<b>A</b><br>1".
            return "<b>" + c.getTitle() + "</b>" + line(c.getDetail()) + line(c.getAddress()) + line(c.getPhoneNumber()) + line(c.getEmail());
        }
        // Any remaining item is taken to be a Section from the favourites list. Without a title,
        // its logo file name becomes the label: "web_url_section_default_logo.webp" gives "web
        // url".
        Section s = (Section) item;
        return s.getTitle() != null ? s.getTitle() : s.getLogo().replace("_section_default_logo.webp", "").replace('_', ' ');
    }

    private String line(String text) {
        return text != null ? "<br>" + text : "";
    }

    private void onItemClick(Object item) {
        if (item instanceof Quote) {
            // A quote always opens the quote detail screen. Web links and HTML pages reopen with
            // the same kind and their uuid under KEY_ITEM, which SectionPageFragment reads.
            openItem(FragmentFactory.FRAGMENT_QUOTES_DETAIL, null, (Quote) item);
        } else if (item instanceof WebUrl) {
            openItem(kind, ((WebUrl) item).getUuid(), null);
        } else if (item instanceof HtmlTemplatePage) {
            openItem(kind, ((HtmlTemplatePage) item).getUuid(), null);
        } else if (item instanceof Story) {
            Story story = (Story) item;
            // The story text is fetched on each tap. On failure the error text fills the dialog,
            // and its positive button shares the story in either case.
            DataRepository.getInstance().fetch(activity, source -> source.getStory(story.getUuid()),
                    (text, error) -> showText(story.getTitle(), text != null ? (String) text : error, (d, which) -> storyActions.shareStory(story)));
        } else if (item instanceof StaticData) {
            // The page text comes back in onLoadingFinished as a StaticData and is shown there in
            // a dialog.
            AppServices.getInstance().getNetworkModule().fetchStaticDataDetails(((StaticData) item).getUuid(), this);
        } else if (item instanceof Contact) {
            onContactClick((Contact) item);
        } else {
            sectionController.openSection((Section) item, titleOf(item));
        }
    }

    /**
     * The item's own screen in a ChildActivity, with this screen's section (a liked quote's own).
     */
    private void openItem(int fragmentId, String itemUuid, Quote quote) {
        // Copies this screen's arguments so the other keys carry over, then overwrites the id, the
        // item and the quote; null values still replace whatever was copied.
        Bundle args = new Bundle(requireArguments());
        args.putInt(FragmentFactory.BUNDLE_KEY_FRAGMENT_ID, fragmentId);
        args.putString(KEY_ITEM, itemUuid);
        args.putParcelable(FragmentFactory.BUNDLE_KEY_QUOTE, quote);
        // A liked quote has no screen section, so the quote's own section is looked up by uuid; if
        // none is stored, a bare Section holding only that uuid is passed instead.
        if (section == null && quote != null) {
            Section own = ObjectBoxStoreProvider.getBoxStore().boxFor(Section.class).query(Section_.uuid.equal(quote.getSectionUuid())).build().findFirst();
            if (own == null) {
                own = new Section();
                own.setUuid(quote.getSectionUuid());
            }
            args.putParcelable(FragmentFactory.BUNDLE_KEY_CURRENT_SECTION, own);
        }
        startActivity(new Intent(activity, ChildActivity.class).putExtras(args));
    }

    private void showText(String title, String html, DialogInterface.OnClickListener share) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(Utils.fromHtml(html))
                .setPositiveButton(share != null ? R.string.share_default_title : android.R.string.ok, share).show();
    }

    private void onContactClick(Contact contact) {
        // Only the own-contact screen has contacts without a section. There the tap writes an
        // email to the contact's address, with its title as the subject and the support header as
        // the body.
        if (section == null) {
            Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + contact.getEmail()));
            email.putExtra(Intent.EXTRA_SUBJECT, contact.getTitle());
            email.putExtra(Intent.EXTRA_TEXT, AppServices.getInstance().getImageShareHelper().getSupportEmailHeader(activity) + "\r\n\r\n");
            startActivity(Intent.createChooser(email, getString(StringResources.sendEmailChooser)));
            return;
        }
        // The order of the labels must match the indexes checked below: 0 dials, 1 sends an SMS,
        // anything else shares.
        String[] actions = {getString(StringResources.dialButton), getString(StringResources.smsButton), getString(R.string.share_default_title)};
        new AlertDialog.Builder(activity).setTitle(contact.getTitle()).setItems(actions, (d, which) -> {
            if (which == 0) {
                // The phone field is split into a list so the picker can offer each number on its
                // own.
                contacts.showDialPicker(contacts.splitToList(contact.getPhoneNumber()));
            } else if (which == 1) {
                contacts.showSmsPicker(contacts.splitToList(contact.getPhoneNumber()));
            } else {
                contacts.shareContact(contact);
            }
        }).show();
    }

    @Override
    public void onLikeToggled(boolean isLiked, int position) {
        // Redraws every row rather than only the one at position, since bindRow reads each quote's
        // liked flag again.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showSections(List<Section> sections) {
        show(sections, null);
    }

    @Override
    public void onLoadingStarted() {
        // Matched by hideProgress in onLoadingFinished.
        activity.showProgress();
    }

    /**
     * The static pages of the section, or one page's text; a failure's message goes to the empty
     * list, or to a snackbar over a shown list. Retrofit may call back off the main thread.
     */
    @Override
    public void onLoadingFinished(boolean success, Object value, String message, ResultCode code) {
        activity.hideProgress();
        // All view changes go through runOnUiThread because the callback may run off the main
        // thread.
        activity.runOnUiThread(() -> {
            if (value instanceof StatDataListResponse) {
                show(((StatDataListResponse) value).getStaticDataList(), null);
            } else if (value instanceof StaticData) {
                showText(((StaticData) value).getTitle(), ((StaticData) value).getContent(), null);
            } else if (adapter.isEmpty()) {
                show(null, message);
            } else {
                activity.showMessage(message);
            }
        });
    }
}
