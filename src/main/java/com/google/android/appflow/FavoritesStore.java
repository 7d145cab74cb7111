package com.google.android.appflow;

import android.content.Context;

import com.evdenia.dtos.entity.App;
import com.evdenia.dtos.entity.AppLink;
import com.evdenia.dtos.entity.AppLink_;
import com.evdenia.dtos.entity.App_;
import com.evdenia.dtos.entity.HtmlTemplatePage;
import com.evdenia.dtos.entity.HtmlTemplatePage_;
import com.evdenia.dtos.entity.Menu;
import com.evdenia.dtos.entity.Menu_;
import com.evdenia.dtos.entity.PerFilesEntity;
import com.evdenia.dtos.entity.PerFilesEntity_;
import com.evdenia.dtos.entity.PerSetEntity;
import com.evdenia.dtos.entity.PerSetEntity_;
import com.evdenia.dtos.entity.Quote;
import com.evdenia.dtos.entity.Quote_;
import com.evdenia.dtos.entity.Section;
import com.evdenia.dtos.entity.Section_;
import com.evdenia.dtos.entity.SocialMediaLink;
import com.evdenia.dtos.entity.SocialMediaLink_;
import com.evdenia.dtos.entity.Story;
import com.evdenia.dtos.entity.Story_;
import com.evdenia.dtos.entity.WebUrl;
import com.evdenia.dtos.entity.WebUrl_;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.Property;
import io.objectbox.query.Query;
import io.objectbox.query.QueryCondition;

/**
 * The ObjectBox-backed local store: the server content NetworkProvider saves (app, menus,
 * sections, stories, links) and the user's favourites (liked quotes, web links and HTML pages).
 * Items are matched by uuid, so saving an item again replaces the stored one; a re-save of server
 * data keeps the stored liked flag. Every save accepts null.
 */
public class FavoritesStore {

    private final Context context;

    public FavoritesStore(Context context) {
        this.context = context;
    }

    private BoxStore store() {
        return ObjectBoxStoreProvider.getBoxStore();
    }

    /**
     * Puts the items, each taking the id of the stored item with the same uuid; keep copies what
     * else survives from the stored item.
     */
    @SuppressWarnings("unchecked")
    private synchronized <T> void putByUuid(Class<T> type, Property<T> uuid, List items, Function<T, String> uuidOf, BiConsumer<T, T> keep) {
        if (items == null) {
            return;
        }
        Box<T> box = store().boxFor(type);
        List<T> toPut = new ArrayList<>();
        for (Object item : items) {
            if (item == null) {
                continue;
            }
            String key = uuidOf.apply((T) item);
            if (key != null) {
                List<T> stored = find(box, uuid.equal(key));
                if (!stored.isEmpty()) {
                    keep.accept(stored.get(0), (T) item);
                }
            }
            toPut.add((T) item);
        }
        box.put(toPut);
    }

    private static List one(Object item) {
        return item != null ? Collections.singletonList(item) : null;
    }

    private <T> List<T> find(Box<T> box, QueryCondition<T> condition) {
        Query<T> query = box.query(condition).build();
        try {
            return query.find();
        } finally {
            query.close();
        }
    }

    public void saveApp(App app) {
        putByUuid(App.class, App_.uuid, one(app), App::getUuid, (o, n) -> n.setId(o.getId()));
    }

    public void saveMenus(List menus) {
        putByUuid(Menu.class, Menu_.uuid, menus, Menu::getUuid, (o, n) -> n.setId(o.getId()));
    }

    private void saveSections(List sections) {
        putByUuid(Section.class, Section_.uuid, sections, Section::getUuid, (o, n) -> n.setId(o.getId()));
    }

    public void saveSectionsBySectionUuid(List sections) {
        saveSections(sections);
    }

    public void saveSectionsSync(List sections) {
        saveSections(sections);
    }

    public void saveSectionsByMenuUuid(List sections) {
        saveSections(sections);
    }

    public void saveSectionsSyncByMenuUuid(List sections) {
        saveSections(sections);
    }

    public void saveSectionsByMenu(List sections) {
        saveSections(sections);
    }

    public void saveStories(List stories) {
        putByUuid(Story.class, Story_.uuid, stories, Story::getUuid, (o, n) -> n.setId(o.getId()));
    }

    public void saveStoriesBySectionUuid(List stories) {
        saveStories(stories);
    }

    public void saveSocialMediaLinks(List links) {
        putByUuid(SocialMediaLink.class, SocialMediaLink_.uuid, links, SocialMediaLink::getUuid, (o, n) -> n.setId(o.getId()));
    }

    public void saveAppLinks(List links) {
        putByUuid(AppLink.class, AppLink_.uuid, links, AppLink::getUuid, (o, n) -> n.setId(o.getId()));
    }

    public void saveAllAppLinks(List links) {
        saveAppLinks(links);
    }

    public void savePerSetEntities(List entities) {
        putByUuid(PerSetEntity.class, PerSetEntity_.uuid, entities, PerSetEntity::getUuid, (o, n) -> n.setId(o.getId()));
    }

    public void savePerFilesEntities(List entities) {
        putByUuid(PerFilesEntity.class, PerFilesEntity_.uuid, entities, PerFilesEntity::getUuid, (o, n) -> n.setId(o.getId()));
    }

    /**
     * Stores the quote with its current liked flag (the user's choice).
     */
    public void saveFavorite(Quote quote) {
        putByUuid(Quote.class, Quote_.uuid, one(quote), Quote::getUuid, (o, n) -> n.setId(o.getId()));
    }

    /**
     * Stores the link with its current liked flag (the user's choice).
     */
    public void saveWebUrl(WebUrl webUrl) {
        putByUuid(WebUrl.class, WebUrl_.uuid, one(webUrl), WebUrl::getUuid, (o, n) -> n.setId(o.getId()));
    }

    /**
     * Stores links from the server; a stored link keeps its liked flag.
     */
    public void saveWebUrls(List webUrls) {
        putByUuid(WebUrl.class, WebUrl_.uuid, webUrls, WebUrl::getUuid, (o, n) -> {
            n.setId(o.getId());
            n.setLiked(o.isLiked());
        });
    }

    /**
     * Stores the page with its current liked flag (the user's choice).
     */
    public void updateHtmlTemplatePage(HtmlTemplatePage page) {
        putByUuid(HtmlTemplatePage.class, HtmlTemplatePage_.uuid, one(page), HtmlTemplatePage::getUuid, (o, n) -> n.setId(o.getId()));
    }

    /**
     * Stores pages from the server; a stored page keeps its liked flag.
     */
    public void saveHtmlTemplatePages(List pages) {
        putByUuid(HtmlTemplatePage.class, HtmlTemplatePage_.uuid, pages, HtmlTemplatePage::getUuid, (o, n) -> {
            n.setId(o.getId());
            n.setLiked(o.isLiked());
        });
    }

    /**
     * The menus of the app under the given parent (null: the top-level menus), by position.
     */
    public List<Menu> getMenus(String appUuid, String parentMenuUuid) {
        List<Menu> menus = find(store().boxFor(Menu.class), Menu_.appUuid.equal(appUuid == null ? "" : appUuid)
                .and(parentMenuUuid == null ? Menu_.parentMenuUuid.isNull() : Menu_.parentMenuUuid.equal(parentMenuUuid)));
        Collections.sort(menus);
        return menus;
    }

    /**
     * Every stored section, by position.
     */
    public List<Section> getSections() {
        List<Section> sections = store().boxFor(Section.class).getAll();
        Collections.sort(sections);
        return sections;
    }

    /**
     * The sections of one menu, by position.
     */
    public List<Section> getSectionsByMenuUuid(String menuUuid) {
        List<Section> sections = find(store().boxFor(Section.class), Section_.menuUuid.equal(menuUuid == null ? "" : menuUuid));
        Collections.sort(sections);
        return sections;
    }

    /**
     * The links of a section (pid is the section's uuid, or one link's own uuid).
     */
    public List<WebUrl> getWebUrls(String pid) {
        String key = pid == null ? "" : pid;
        return find(store().boxFor(WebUrl.class), WebUrl_.sectionUuid.equal(key).or(WebUrl_.uuid.equal(key)));
    }

    /**
     * The pages of a section (pagePath is the section's uuid, or one page's own uuid).
     */
    public List<HtmlTemplatePage> getHtmlTemplatePages(String pagePath) {
        String key = pagePath == null ? "" : pagePath;
        return find(store().boxFor(HtmlTemplatePage.class), HtmlTemplatePage_.sectionUuid.equal(key).or(HtmlTemplatePage_.uuid.equal(key)));
    }

    /**
     * The stored files of a section.
     */
    public List<PerFilesEntity> getPerFilesEntities(String ucode) {
        return find(store().boxFor(PerFilesEntity.class), PerFilesEntity_.ucode.equal(ucode == null ? "" : ucode));
    }

    /**
     * Records whether an entity kind ("section", ...) still waits for a full sync.
     */
    public void setEntityFlag(String entity, boolean flag) {
        AppServices.getInstance().getImageShareHelper().putStringPref(context, "PREFKEY_ENTITY_FLAG_" + entity, String.valueOf(flag));
    }

    /**
     * Runs once per install: starts from an empty store, with the sections marked for a sync.
     */
    public void onFirstLaunch() {
        clearAll();
        setEntityFlag("section", true);
    }

    /**
     * Drops the cached server content; the user's favourites (liked quotes, links and pages) stay.
     */
    public void clearCache() {
        BoxStore store = store();
        for (Class<?> type : store.getAllEntityClasses()) {
            if (type != Quote.class && type != WebUrl.class && type != HtmlTemplatePage.class) {
                store.boxFor(type).removeAll();
            }
        }
        removeAll(store.boxFor(Quote.class), Quote_.liked.equal(false));
        removeAll(store.boxFor(WebUrl.class), WebUrl_.liked.equal(false));
        removeAll(store.boxFor(HtmlTemplatePage.class), HtmlTemplatePage_.liked.equal(false));
    }

    private <T> void removeAll(Box<T> box, QueryCondition<T> condition) {
        Query<T> query = box.query(condition).build();
        try {
            query.remove();
        } finally {
            query.close();
        }
    }

    /**
     * Empties the store, favourites included.
     */
    public void clearAll() {
        store().removeAllObjects();
    }
}
