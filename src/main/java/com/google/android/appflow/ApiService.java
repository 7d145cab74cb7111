/*
 * Retrofit turns each method into a Call for its path. The answers come in two shapes. Startup
 * data, property values, static data and image search return their payload directly. The rest wrap
 * it in GenericApiResponse, where the payload is found at getResponse().getData(). getTzAppsConfig
 * alone takes a full URL through @Url and carries no QueryMap, so it gets neither the base URL nor
 * the common parameters.
 */
package com.google.android.appflow;

import com.evdenia.dtos.entity.App;
import com.evdenia.dtos.entity.AppLink;
import com.evdenia.dtos.entity.Menu;
import com.evdenia.dtos.entity.PerFilesEntity;
import com.evdenia.dtos.entity.PerSetEntity;
import com.evdenia.dtos.entity.Section;
import com.evdenia.dtos.entity.SocialMediaLink;
import com.evdenia.dtos.entity.StaticData;
import com.evdenia.dtos.entity.Story;
import com.evdenia.dtos.models.AppStartupDataDto;
import com.evdenia.dtos.models.ImageSearchRequestDto;
import com.evdenia.dtos.models.StatDataListResponse;
import com.evdenia.dtos.models.StoryContentDto;
import com.evdenia.dtos.models.TzAppConfigDto;
import com.evdenia.dtos.models.WithAppIdAndTitleAndTypeRequestDto;
import com.evdenia.dtos.models.WithAppIdRequestDto;
import com.evdenia.dtos.responsedto.GenericApiResponse;
import com.evdenia.dtos.responsedto.ImageSearchResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The backend's REST endpoints, relative to NetworkModule.getBaseUrl() (".../api/"). Every call
 * carries the common query parameters (i, v, av, sv, h) of NetworkModule.getCommonParams().
 */
public interface ApiService {

    /**
     * Returns the startup DTO directly, with no GenericApiResponse around it.
     */
    @POST("getAppStartupData")
    Call<AppStartupDataDto> getAppStartupData(@Body WithAppIdRequestDto body, @QueryMap Map<String, String> params);

    /** The values stored under key; the first one is used. */
    @GET("getPropValue")
    Call<List<String>> getPropValue(@Query("key") String key, @QueryMap Map<String, String> params);

    /**
     * A GET, so the uuid is sent as a query parameter next to the common ones, not in a body.
     */
    @GET("getStaticDataDetails")
    Call<StaticData> getStaticDataDetails(@Query("uuid") String uuid, @QueryMap Map<String, String> params);

    /**
     * Picks the list by section uuid and returns its own response type rather than the wrapper.
     */
    @GET("getStaticDataList")
    Call<StatDataListResponse> getStaticDataList(@Query("sectionUuid") String sectionUuid, @QueryMap Map<String, String> params);

    /**
     * One call returns one page; pageCount in the answer tells the caller how many pages there are
     * to ask for.
     */
    @POST("searchImage")
    Call<ImageSearchResponse> searchImage(@Body ImageSearchRequestDto body, @QueryMap Map<String, String> params);

    /** The apps config file at a full address of its own. */
    @GET
    Call<TzAppConfigDto> getTzAppsConfig(@Url String url);

    /**
     * From here on every answer is wrapped, so callers unwrap it with getResponse().getData().
     */
    @POST("getSocialMediaLinks")
    Call<GenericApiResponse<List<SocialMediaLink>>> getSocialMediaLinks(@Body WithAppIdRequestDto body, @QueryMap Map<String, String> params);

    @POST("getMenus")
    Call<GenericApiResponse<List<Menu>>> getMenus(@Body WithAppIdRequestDto body, @QueryMap Map<String, String> params);

    /**
     * AppListFragment reaches this one, through NetworkSource, for the promoted and more-apps
     * lists.
     */
    @POST("getAllAppLinks")
    Call<GenericApiResponse<List<AppLink>>> getAllAppLinks(@Body WithAppIdRequestDto body, @QueryMap Map<String, String> params);

    @POST("getStories")
    Call<GenericApiResponse<List<Story>>> getStories(@Body WithAppIdRequestDto body, @QueryMap Map<String, String> params);

    /**
     * These section endpoints take the same body and return the same wrapped list of Section, so
     * the path alone picks which sections come back.
     */
    @POST("getSectionsBySectionUuid")
    Call<GenericApiResponse<List<Section>>> getSectionsBySectionUuid(@Body WithAppIdRequestDto body, @QueryMap Map<String, String> params);

    @POST("getSectionsSync")
    Call<GenericApiResponse<List<Section>>> getSectionsSync(@Body WithAppIdRequestDto body, @QueryMap Map<String, String> params);

    /**
     * Takes the body type WithAppIdAndTitleAndTypeRequestDto instead of the plain one;
     * getPerFilesEntity does the same.
     */
    @POST("getPerSetEntity")
    Call<GenericApiResponse<List<PerSetEntity>>> getPerSetEntity(@Body WithAppIdAndTitleAndTypeRequestDto body, @QueryMap Map<String, String> params);

    /**
     * AppListFragment reaches this one, through NetworkSource, for the similar-apps list.
     */
    @POST("getAppLinks")
    Call<GenericApiResponse<List<AppLink>>> getAppLinks(@Body WithAppIdRequestDto body, @QueryMap Map<String, String> params);

    @POST("getSectionsByMenuUuid")
    Call<GenericApiResponse<List<Section>>> getSectionsByMenuUuid(@Body WithAppIdRequestDto body, @QueryMap Map<String, String> params);

    @POST("getStoriesBySectionUuid")
    Call<GenericApiResponse<List<Story>>> getStoriesBySectionUuid(@Body WithAppIdRequestDto body, @QueryMap Map<String, String> params);

    /**
     * The payload is a single App, not a list.
     */
    @POST("getApp")
    Call<GenericApiResponse<App>> getApp(@Body WithAppIdRequestDto body, @QueryMap Map<String, String> params);

    @POST("getSectionsSyncByMenuUuid")
    Call<GenericApiResponse<List<Section>>> getSectionsSyncByMenuUuid(@Body WithAppIdRequestDto body, @QueryMap Map<String, String> params);

    @POST("getSectionsByMenu")
    Call<GenericApiResponse<List<Section>>> getSectionsByMenu(@Body WithAppIdRequestDto body, @QueryMap Map<String, String> params);

    /**
     * The payload is one StoryContentDto, unlike getStories, which returns a list.
     */
    @POST("getStory")
    Call<GenericApiResponse<StoryContentDto>> getStory(@Body WithAppIdRequestDto body, @QueryMap Map<String, String> params);

    @POST("getPerFilesEntity")
    Call<GenericApiResponse<List<PerFilesEntity>>> getPerFilesEntity(@Body WithAppIdAndTitleAndTypeRequestDto body, @QueryMap Map<String, String> params);
}
