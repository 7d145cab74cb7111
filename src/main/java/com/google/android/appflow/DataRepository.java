package com.google.android.appflow;

import android.app.Activity;

import com.evdenia.AppController;
import com.evdenia.dtos.entity.HtmlTemplatePage;
import com.evdenia.dtos.entity.PerFilesEntity;
import com.evdenia.dtos.entity.PerSetEntity;
import com.evdenia.dtos.entity.Section;
import com.evdenia.dtos.entity.WebUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

/**
 * Loads the app's content for the screens: from the backend through NetworkProvider (which also
 * saves it in the FavoritesStore), else, offline or on a failed request, from what the store
 * holds. The work runs on a background thread; the callback gets the result (or null) and an
 * error message (null when the backend answered) on the main thread.
 */
public class DataRepository {

    public interface Callback<T> {
        void onResult(T result, String error);
    }

    private static DataRepository instance;

    private final NetworkSource networkSource = new NetworkProvider();

    public static synchronized DataRepository getInstance() {
        if (instance == null) {
            instance = new DataRepository();
        }
        return instance;
    }

    /**
     * The App for appId; without an answer, the stored App (or the built-in default).
     */
    public void loadApp(Activity activity, String appId, Callback callback) {
        load(activity, () -> networkSource.getApp(appId), () -> AppServices.getInstance().getApp(), callback);
    }

    /**
     * The app's menus under parentMenuUuid (null: top level), by position.
     */
    public void loadMenus(Activity activity, String appUuid, String parentMenuUuid, Callback callback) {
        load(activity, () -> networkSource.getMenus(appUuid, parentMenuUuid),
                () -> AppServices.getInstance().getFavoritesStore().getMenus(appUuid, parentMenuUuid), callback);
    }

    /**
     * The sections of a menu, by position.
     */
    public void loadSections(Activity activity, String menuUuid, Object extra, Callback callback) {
        load(activity, () -> networkSource.getSectionsByMenuUuid(menuUuid, AppServices.getInstance().getApp().getUuid()),
                () -> AppServices.getInstance().getFavoritesStore().getSectionsByMenuUuid(menuUuid), callback);
    }

    /**
     * The web links of section pid. The backend sends them as the section's files of kind
     * SECTION_WEB_URL; they are stored as WebUrls, keeping the user's likes.
     */
    public void getWebUrls(Activity activity, String pid, Object extra, Callback callback) {
        FavoritesStore store = AppServices.getInstance().getFavoritesStore();
        load(activity, () -> {
            List files = networkSource.getPerFilesEntity(pid, SectionType.SECTION_WEB_URL.getValue());
            if (files == null) {
                return null;
            }
            List<WebUrl> webUrls = new ArrayList<>();
            for (Object o : files) {
                PerFilesEntity file = (PerFilesEntity) o;
                WebUrl webUrl = new WebUrl();
                webUrl.setUuid(file.getUuid());
                webUrl.setSectionUuid(file.getUcode());
                webUrl.setTitle(file.getTitle());
                webUrl.setFilepath(file.getUrl());
                webUrls.add(webUrl);
            }
            store.saveWebUrls(webUrls);
            return store.getWebUrls(pid);
        }, () -> store.getWebUrls(pid), callback);
    }

    /**
     * The HTML pages of section pagePath. The backend sends them as the section's set of kind
     * SECTION_HTML_TEMPLATE; they are stored as HtmlTemplatePages, keeping the user's likes.
     */
    public <T> void fetchPages(Activity activity, String pagePath, Object extra, Callback<T> callback) {
        FavoritesStore store = AppServices.getInstance().getFavoritesStore();
        load(activity, () -> {
            List entities = networkSource.getPerSetEntity(pagePath, SectionType.SECTION_HTML_TEMPLATE.getValue());
            if (entities == null) {
                return null;
            }
            List<HtmlTemplatePage> pages = new ArrayList<>();
            for (Object o : entities) {
                PerSetEntity entity = (PerSetEntity) o;
                HtmlTemplatePage page = new HtmlTemplatePage();
                page.setUuid(entity.getUuid());
                page.setSectionUuid(entity.getCcode());
                page.setTitle(entity.getTitle());
                page.setContent(entity.getContent());
                pages.add(page);
            }
            store.saveHtmlTemplatePages(pages);
            return store.getHtmlTemplatePages(pagePath);
        }, () -> store.getHtmlTemplatePages(pagePath), callback);
    }

    /**
     * The media files of a section (the section's files of its own type), else the stored ones.
     */
    public void loadMediaFiles(Activity activity, Section section, Callback callback) {
        load(activity, () -> networkSource.getPerFilesEntity(section.getUuid(), section.getSectionType()),
                () -> AppServices.getInstance().getFavoritesStore().getPerFilesEntities(section.getUuid()), callback);
    }

    /**
     * Any other NetworkSource call (a section's quotes or contacts, its stories, a story's text),
     * with nothing stored to fall back on.
     */
    public void fetch(Activity activity, Function<NetworkSource, Object> call, Callback callback) {
        load(activity, () -> call.apply(networkSource), () -> null, callback);
    }

    /**
     * Asks the network when online, falls back to the store, and delivers through TaskExecutor on
     * the main thread unless the activity is gone by then.
     */
    @SuppressWarnings("unchecked")
    private void load(Activity activity, Callable<Object> fromNetwork, Callable<Object> fromStore, Callback callback) {
        String[] error = new String[1];
        TaskExecutor.getInstance().submit(() -> {
            Object result = null;
            boolean online = AppServices.getInstance().getNetworkModule().isOnline();
            if (online) {
                try {
                    result = fromNetwork.call();
                } catch (Exception ex) {
                    AppServices.getInstance().getLogger().log("DataRepository", "Exception::" + ex.getMessage());
                }
            }
            if (result == null) {
                error[0] = AppController.getInstance().getString(online ? StringResources.serverError : StringResources.offlineError);
                result = fromStore.call();
            }
            return result;
        }, result -> {
            if (activity == null || !activity.isDestroyed()) {
                callback.onResult(result, error[0]);
            }
        });
    }
}
