/*
 * Fetches app content from a remote API: menus, sections, stories, app and social links, set and
 * file entities, one app record and one story's text. Every method takes the same path. It gets
 * the NetworkModule from AppServices, builds a request DTO and sends it with the module's common
 * params through a blocking execute(), then unwraps GenericApiResponse.getResponse().getData().
 * Most menu, section and story lists are sorted by natural order before they are saved and
 * returned; link and entity lists go to the store as received. getStory is the only method that
 * saves nothing.
 */
package com.google.android.appflow;

import com.evdenia.dtos.entity.App;
import com.evdenia.dtos.models.StoryContentDto;
import com.evdenia.dtos.models.WithAppIdAndTitleAndTypeRequestDto;
import com.evdenia.dtos.models.WithAppIdRequestDto;
import com.evdenia.dtos.responsedto.GenericApiResponse;

import java.util.Collections;
import java.util.List;

import retrofit2.Response;

/**
 * Each method makes one request through the ApiService held by getNetworkModule(). Any data it saves goes
 * to the favorites store before it is returned, so the store and the caller see the same result.
 * Any exception is logged and yields null, as does an unsuccessful response.
 */
public class NetworkProvider implements NetworkSource {
    @Override
    public List getSocialMediaLinks() {
        // The logger is fetched outside the try so the catch can use it; a failure in getInstance
        // or getLogger is not caught here.
        Logger logger = AppServices.getInstance().getLogger();
        try {
            logger.log("NetworkProvider", "ACS:getSocialMediaLinks()");

            // The module is looked up on each call, not held in a field, so the class keeps no
            // state of its own.
            NetworkModule networkModule = AppServices.getInstance().getNetworkModule();
            ApiService apiService = networkModule.getApiService();

            // A constant id fills the app-id slot and the second slot is null; the caller supplies
            // neither.
            WithAppIdRequestDto requestDto = new WithAppIdRequestDto("00000000-0000-0000-0000-000000000000", null);

            // execute() runs the call on the calling thread and blocks until a response or an I/O
            // failure arrives; failures are thrown and land in the catch below.
            Response res = apiService.getSocialMediaLinks(requestDto, networkModule.getCommonParams()).execute();
            if (res.isSuccessful()) {
                // A successful response with a null body or a null wrapper throws
                // NullPointerException here before anything is saved, and the catch turns it into
                // a null result.
                AppServices.getInstance().getFavoritesStore().saveSocialMediaLinks((List) ((GenericApiResponse) res.body()).getResponse().getData());
                return (List) ((GenericApiResponse) res.body()).getResponse().getData();
            }
        } catch (Exception exception) {
            // Only the message is logged, with no stack trace; an exception without a message logs
            // as Exception::null.
            logger.log("NetworkProvider", "Exception::" + exception.getMessage());
        }
        return null;
    }

    @Override
    public List getMenus(String appId, String parentMenuId) {
        Logger logger = AppServices.getInstance().getLogger();
        try {
            logger.log("NetworkProvider", "ACS:getMenus()");

            NetworkModule networkModule = AppServices.getInstance().getNetworkModule();
            ApiService apiService = networkModule.getApiService();

            WithAppIdRequestDto requestDto = new WithAppIdRequestDto(appId, parentMenuId);

            Response res = apiService.getMenus(requestDto, networkModule.getCommonParams()).execute();
            // Stricter than the other methods: a null response, body, wrapper or data, or an empty
            // list, all skip saving and give null. Example: a successful response whose data is an
            // empty list returns null here, where getStories would save and return that empty
            // list.
            if (res != null && res.isSuccessful() && res.body() != null && ((GenericApiResponse) res.body()).getResponse() != null && ((GenericApiResponse) res.body()).getResponse().getData() != null && ((List) ((GenericApiResponse) res.body()).getResponse().getData()).size() > 0) {
                List model = (List) ((GenericApiResponse) res.body()).getResponse().getData();
                if (model != null) {
                    // Sorts in place by the elements' natural order, so the list handed to the
                    // store and the one returned are the same sorted object. If the elements
                    // cannot be compared with each other, sort throws ClassCastException; the
                    // catch handles it, nothing is saved and null is returned.
                    Collections.sort(model);
                    AppServices.getInstance().getFavoritesStore().saveMenus(model);
                }
                return model;
            }

        } catch (Exception exception) {
            logger.log("NetworkProvider", "Exception::" + exception.getMessage());
        }
        return null;
    }

    @Override
    public List getAllAppLinks() {
        Logger logger = AppServices.getInstance().getLogger();
        try {
            logger.log("NetworkProvider", "ACS:getAllAppLinks()");

            NetworkModule networkModule = AppServices.getInstance().getNetworkModule();
            ApiService apiService = networkModule.getApiService();

            // Built the same way as in getSocialMediaLinks; only the endpoint and the store method
            // differ.
            WithAppIdRequestDto requestDto = new WithAppIdRequestDto("00000000-0000-0000-0000-000000000000", null);

            Response res = apiService.getAllAppLinks(requestDto, networkModule.getCommonParams()).execute();
            if (res.isSuccessful()) {
                // The list is stored unsorted and then read from the body a second time for the
                // return.
                AppServices.getInstance().getFavoritesStore().saveAllAppLinks((List) ((GenericApiResponse) res.body()).getResponse().getData());
                return (List) ((GenericApiResponse) res.body()).getResponse().getData();
            }
        } catch (Exception exception) {
            logger.log("NetworkProvider", "Exception::" + exception.getMessage());
        }
        return null;
    }

    @Override
    public List getStories(String sectionUuid, String appId) {
        Logger logger = AppServices.getInstance().getLogger();
        try {
            logger.log("NetworkProvider", "ACS:getStories():sectionUuid=" + sectionUuid);


            NetworkModule networkModule = AppServices.getInstance().getNetworkModule();
            ApiService apiService = networkModule.getApiService();

            // The section id fills the first slot of the request and appId the second. This is the
            // reverse of getMenus, where appId comes first.
            WithAppIdRequestDto requestDto = new WithAppIdRequestDto(sectionUuid, appId);

            Response res = apiService.getStories(requestDto, networkModule.getCommonParams()).execute();
            if (res.isSuccessful()) {
                // Data may be null here, and then nothing is sorted or saved and null is returned,
                // the same result a failure gives. An empty list is sorted, saved and returned.
                List model = (List) ((GenericApiResponse) res.body()).getResponse().getData();
                if (model != null) {
                    Collections.sort(model);
                    AppServices.getInstance().getFavoritesStore().saveStories(model);
                }
                return model;
            }

        } catch (Exception exception) {
            logger.log("NetworkProvider", "Exception::" + exception.getMessage());
        }
        return null;
    }

    @Override
    public List getSectionsBySectionUuid(String sectionUuid, String appId) {
        Logger logger = AppServices.getInstance().getLogger();
        try {
            logger.log("NetworkProvider", "ACS:getSectionsSync():sectionUuid=" + sectionUuid);

            NetworkModule networkModule = AppServices.getInstance().getNetworkModule();
            ApiService apiService = networkModule.getApiService();

            // The request is built in the same order as in getStories: the section id first, then
            // appId.
            WithAppIdRequestDto requestDto = new WithAppIdRequestDto(sectionUuid, appId);


            Response res = apiService.getSectionsBySectionUuid(requestDto, networkModule.getCommonParams()).execute();
            if (res.isSuccessful()) {
                List model = (List) ((GenericApiResponse) res.body()).getResponse().getData();
                if (model != null) {
                    Collections.sort(model);
                    // Stored through saveSectionsBySectionUuid, a different store call from the
                    // one getSectionsSync uses, though both send the same request shape.
                    AppServices.getInstance().getFavoritesStore().saveSectionsBySectionUuid(model);
                }
                return model;
            }

        } catch (Exception exception) {
            logger.log("NetworkProvider", "Exception::" + exception.getMessage());
        }
        return null;
    }


    @Override
    public List getSectionsSync(String sectionUuid, String appId) {
        Logger logger = AppServices.getInstance().getLogger();
        try {
            logger.log("NetworkProvider", "ACS:getSectionsSync():sectionUuid=" + sectionUuid);

            NetworkModule networkModule = AppServices.getInstance().getNetworkModule();
            ApiService apiService = networkModule.getApiService();

            WithAppIdRequestDto requestDto = new WithAppIdRequestDto(sectionUuid, appId);


            // Only the endpoint and the store method differ from getSectionsBySectionUuid; the
            // request, sorting and null handling are the same.
            Response res = apiService.getSectionsSync(requestDto, networkModule.getCommonParams()).execute();
            if (res.isSuccessful()) {
                List model = (List) ((GenericApiResponse) res.body()).getResponse().getData();
                if (model != null) {
                    Collections.sort(model);
                    AppServices.getInstance().getFavoritesStore().saveSectionsSync(model);
                }
                return model;
            }

        } catch (Exception exception) {
            logger.log("NetworkProvider", "Exception::" + exception.getMessage());
        }
        return null;
    }

    @Override
    public List getPerSetEntity(String ccode, Long type) {
        Logger logger = AppServices.getInstance().getLogger();
        try {
            logger.log("NetworkProvider", "ACS:getPERSetEntity():title=" + ccode + ", type=" + type);

            NetworkModule networkModule = AppServices.getInstance().getNetworkModule();
            ApiService apiService = networkModule.getApiService();

            // The three-field request carries a constant app id, ccode as the second field and
            // type as the third; type is a boxed Long and is passed as given, null included.
            WithAppIdAndTitleAndTypeRequestDto requestDto = new WithAppIdAndTitleAndTypeRequestDto("00000000-0000-0000-0000-000000000000", ccode, type);


            Response res = apiService.getPerSetEntity(requestDto, networkModule.getCommonParams()).execute();
            if (res.isSuccessful()) {
                // Stored unsorted, then read from the body a second time for the return.
                AppServices.getInstance().getFavoritesStore().savePerSetEntities((List) ((GenericApiResponse) res.body()).getResponse().getData());
                return (List) ((GenericApiResponse) res.body()).getResponse().getData();
            }

        } catch (Exception exception) {
            logger.log("NetworkProvider", "Exception::" + exception.getMessage());
        }
        return null;
    }

    @Override
    public List getAppLinks() {
        Logger logger = AppServices.getInstance().getLogger();
        try {
            logger.log("NetworkProvider", "ACS:getAllAppLinks()");

            NetworkModule networkModule = AppServices.getInstance().getNetworkModule();
            ApiService apiService = networkModule.getApiService();

            WithAppIdRequestDto requestDto = new WithAppIdRequestDto("00000000-0000-0000-0000-000000000000", null);

            // Calls the getAppLinks endpoint and stores through saveAppLinks; the rest matches
            // getAllAppLinks.
            Response res = apiService.getAppLinks(requestDto, networkModule.getCommonParams()).execute();
            if (res.isSuccessful()) {
                AppServices.getInstance().getFavoritesStore().saveAppLinks((List) ((GenericApiResponse) res.body()).getResponse().getData());
                return (List) ((GenericApiResponse) res.body()).getResponse().getData();
            }
        } catch (Exception exception) {
            logger.log("NetworkProvider", "Exception::" + exception.getMessage());
        }
        return null;
    }

    @Override
    public List getSectionsByMenuUuid(String menuUuid, String appId) {
        Logger logger = AppServices.getInstance().getLogger();
        try {
            logger.log("NetworkProvider", "ACS:getSectionsSync():menuUuid=" + menuUuid);

            NetworkModule networkModule = AppServices.getInstance().getNetworkModule();
            ApiService apiService = networkModule.getApiService();

            // The menu id fills the first slot, where other methods put an app or section id, and
            // appId goes second.
            WithAppIdRequestDto requestDto = new WithAppIdRequestDto(menuUuid, appId);

            Response res = apiService.getSectionsByMenuUuid(requestDto, networkModule.getCommonParams()).execute();
            if (res.isSuccessful()) {
                List model = (List) ((GenericApiResponse) res.body()).getResponse().getData();
                if (model != null) {
                    Collections.sort(model);
                    AppServices.getInstance().getFavoritesStore().saveSectionsByMenuUuid(model);
                }
                return model;
            }

        } catch (Exception exception) {
            logger.log("NetworkProvider", "Exception::" + exception.getMessage());
        }
        return null;
    }

    @Override
    public List getStoriesBySectionUuid(String sectionUuid, String appId) {
        Logger logger = AppServices.getInstance().getLogger();
        try {
            logger.log("NetworkProvider", "ACS:getStories():sectionUuid=" + sectionUuid);

            NetworkModule networkModule = AppServices.getInstance().getNetworkModule();
            ApiService apiService = networkModule.getApiService();

            // Same request, sort and save path as getStories; only the endpoint and
            // saveStoriesBySectionUuid differ.
            WithAppIdRequestDto requestDto = new WithAppIdRequestDto(sectionUuid, appId);

            Response res = apiService.getStoriesBySectionUuid(requestDto, networkModule.getCommonParams()).execute();
            if (res.isSuccessful()) {
                List model = (List) ((GenericApiResponse) res.body()).getResponse().getData();
                if (model != null) {
                    Collections.sort(model);
                    AppServices.getInstance().getFavoritesStore().saveStoriesBySectionUuid(model);
                }
                return model;
            }

        } catch (Exception exception) {
            logger.log("NetworkProvider", "Exception::" + exception.getMessage());
        }
        return null;
    }

    @Override
    public App getApp(String appId) {
        Logger logger = AppServices.getInstance().getLogger();
        try {
            logger.log("NetworkProvider", "ACS:getMenus()");

            NetworkModule networkModule = AppServices.getInstance().getNetworkModule();
            ApiService apiService = networkModule.getApiService();

            WithAppIdRequestDto requestDto = new WithAppIdRequestDto(appId, null);

            Response res = apiService.getApp(requestDto, networkModule.getCommonParams()).execute();
            // Response and body are checked for null but the wrapper is not. A null getResponse()
            // throws NullPointerException, and data of a type other than App fails the cast; the
            // catch turns both into null.
            if (res != null && res.isSuccessful() && res.body() != null) {
                AppServices.getInstance().getFavoritesStore().saveApp((App) ((GenericApiResponse) res.body()).getResponse().getData());
                return (App) ((GenericApiResponse) res.body()).getResponse().getData();
            }

        } catch (Exception exception) {
            logger.log("NetworkProvider", "Exception::" + exception.getMessage());
        }
        return null;
    }

    @Override
    public List getSectionsSyncByMenuUuid(String menuUuid, String appId) {
        Logger logger = AppServices.getInstance().getLogger();
        try {
            logger.log("NetworkProvider", "ACS:getSectionsSync():menuUuid=" + menuUuid);

            NetworkModule networkModule = AppServices.getInstance().getNetworkModule();
            ApiService apiService = networkModule.getApiService();

            WithAppIdRequestDto requestDto = new WithAppIdRequestDto(menuUuid, appId);

            Response res = apiService.getSectionsSyncByMenuUuid(requestDto, networkModule.getCommonParams()).execute();
            if (res.isSuccessful()) {
                // Stored unsorted, unlike getSectionsByMenuUuid, which sorts first.
                AppServices.getInstance().getFavoritesStore().saveSectionsSyncByMenuUuid((List) ((GenericApiResponse) res.body()).getResponse().getData());
                // The section entity flag is set to false only when no appId was given, and only
                // after the save above has returned; a non-null appId leaves the flag untouched.
                if (appId == null) {
                    AppServices.getInstance().getFavoritesStore().setEntityFlag("section", false);
                }
                return (List) ((GenericApiResponse) res.body()).getResponse().getData();
            }
        } catch (Exception exception) {
            logger.log("NetworkProvider", "Exception::" + exception.getMessage());
        }
        return null;
    }

    @Override
    public List getSectionsByMenu(String menuUuid, String appId) {
        Logger logger = AppServices.getInstance().getLogger();
        try {
            logger.log("NetworkProvider", "ACS:getSectionsSync():menuUuid=" + menuUuid);

            NetworkModule networkModule = AppServices.getInstance().getNetworkModule();
            ApiService apiService = networkModule.getApiService();

            WithAppIdRequestDto requestDto = new WithAppIdRequestDto(menuUuid, appId);

            Response res = apiService.getSectionsByMenu(requestDto, networkModule.getCommonParams()).execute();
            if (res.isSuccessful()) {
                // Same sort-and-save path as getSectionsByMenuUuid, stored through
                // saveSectionsByMenu.
                List model = (List) ((GenericApiResponse) res.body()).getResponse().getData();
                if (model != null) {
                    Collections.sort(model);
                    AppServices.getInstance().getFavoritesStore().saveSectionsByMenu(model);
                }
                return model;
            }

        } catch (Exception exception) {
            logger.log("NetworkProvider", "Exception::" + exception.getMessage());
        }
        return null;
    }

    @Override
    public String getStory(String storyUuid) {
        Logger logger = AppServices.getInstance().getLogger();
        try {
            logger.log("NetworkProvider", "ACS:getStory():storyUuid=" + storyUuid);

            NetworkModule networkModule = AppServices.getInstance().getNetworkModule();
            ApiService apiService = networkModule.getApiService();

            // The story id fills the app-id slot and the second slot is null.
            WithAppIdRequestDto requestDto = new WithAppIdRequestDto(storyUuid, null);

            Response res = apiService.getStory(requestDto, networkModule.getCommonParams()).execute();
            if (res.isSuccessful()) {
                // Returns only the content string from a StoryContentDto and stores nothing. A
                // null body, wrapper or data throws NullPointerException, and data of another type
                // fails the cast; the catch turns both into null.
                return ((StoryContentDto) ((GenericApiResponse) res.body()).getResponse().getData()).getContent();
            }

        } catch (Exception exception) {
            logger.log("NetworkProvider", "Exception::" + exception.getMessage());
        }
        return null;
    }

    @Override
    public List getPerFilesEntity(String ucode, Long fileType) {
        Logger logger = AppServices.getInstance().getLogger();
        try {
            logger.log("NetworkProvider", "ACS:getPERFilesEntity():title=" + ucode + ", type=" + fileType);

            NetworkModule networkModule = AppServices.getInstance().getNetworkModule();
            ApiService apiService = networkModule.getApiService();

            // Same three-field request as getPerSetEntity, with ucode and fileType in the second
            // and third fields.
            WithAppIdAndTitleAndTypeRequestDto requestDto = new WithAppIdAndTitleAndTypeRequestDto("00000000-0000-0000-0000-000000000000", ucode, fileType);

            Response res = apiService.getPerFilesEntity(requestDto, networkModule.getCommonParams()).execute();
            if (res.isSuccessful()) {
                // Stored unsorted through savePerFilesEntities, then returned from a second read
                // of the body.
                AppServices.getInstance().getFavoritesStore().savePerFilesEntities((List) ((GenericApiResponse) res.body()).getResponse().getData());
                return (List) ((GenericApiResponse) res.body()).getResponse().getData();
            }

        } catch (Exception exception) {
            logger.log("NetworkProvider", "Exception::" + exception.getMessage());
        }
        return null;
    }
}
