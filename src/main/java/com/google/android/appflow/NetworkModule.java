/*
 * Network access to the backend through a Retrofit-built ApiService. Each asynchronous fetch calls
 * onLoadingStarted, builds a call with getCommonParams, and passes it to enqueueWithCallback. That
 * method checks connectivity, then maps the transport result to ResponseCallback.onResult, and
 * each fetch's own callback turns it into LoadingCallback.onLoadingFinished. The base URL comes
 * from the stored base domain. updateTzAppsConfig can replace that domain at most once per day,
 * and it then drops the cached Retrofit and ApiService so the next getApiService builds against
 * the new address. searchImages is the one blocking call.
 */
package com.google.android.appflow;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.evdenia.dtos.entity.StaticData;
import com.evdenia.dtos.models.AppStartupDataDto;
import com.evdenia.dtos.models.ImageSearchRequestDto;
import com.evdenia.dtos.models.StatDataListResponse;
import com.evdenia.dtos.models.TzAppConfigDto;
import com.evdenia.dtos.models.WithAppIdRequestDto;
import com.evdenia.dtos.responsedto.ImageSearchResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit instance is static and so shared by every instance, while apiService belongs to
 * each instance.
 */
public class NetworkModule {

    private String lastMessage = "";
    /**
     * Built once with whatever base URL was current, and reset to null by updateTzAppsConfig when
     * the domain changes.
     */
    private static Retrofit retrofit = null;
    private final String tag = "NetworkModule";
    Context context;
    private ApiService apiService;

    public NetworkModule(Context context) {
        this.context = context;
    }

    /**
     * The call must already be built; here it is only enqueued, or dropped when offline.
     */
    private void enqueueWithCallback(ResponseCallback callback, Call<?> call) {

        // When offline, the callback runs at once on the calling thread with INTERNET_OFFLINE and
        // null headers, and the call is never enqueued.
        if (!AppServices.getInstance().getNetworkModule().isOnline()) {
            AppServices.getInstance().getLogger().log(tag, "User is Offline");
            callback.onResult(false, null, context.getString(StringResources.offlineError), ResultCode.INTERNET_OFFLINE, null);
            return;
        }

        Callback retrofitCallback = new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                AppServices.getInstance().getLogger().log(tag, "Error : " + t);
                // Transport failures such as timeouts or no route report SERVER_ERROR with null
                // headers, because there is no response.
                callback.onResult(false, null, context.getString(StringResources.serverError), ResultCode.SERVER_ERROR, null);
            }


            @Override
            public void onResponse(Call call, Response response) {
                // Success needs both a 2xx status and a non-null body; a 2xx with an empty body is
                // reported as SERVER_ERROR, but its headers are still passed on.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        callback.onResult(true, response.body(), context.getString(StringResources.requestSuccess), ResultCode.SUCCESS, response.headers());
                    } else {
                        AppServices.getInstance().getLogger().log(tag, "response body is null");
                        callback.onResult(false, null, context.getString(StringResources.serverError), ResultCode.SERVER_ERROR, response.headers());
                    }
                } else {
                    AppServices.getInstance().getLogger().log(tag, "error code=" + response.code());
                    callback.onResult(false, null, context.getString(StringResources.serverError), ResultCode.SERVER_ERROR, response.headers());
                }
            }
        };

        call.enqueue(retrofitCallback);

    }

    /**
     * Created lazily and cached until updateTzAppsConfig clears it after a domain change.
     */
    public ApiService getApiService() {

        // Callers that created a call before a domain change keep the old service; only later
        // calls see the new one.
        if (apiService == null) {
            apiService = getRetrofit().create(ApiService.class);
        }
        return apiService;
    }

    /**
     * Sends the app id in the body plus the common query parameters, then updates stored settings
     * from the reply.
     */
    public void fetchAppStartupData(LoadingCallback loadingCallback) {
        AppServices.getInstance().getLogger().log(tag, "ACS:getAppStartupData():");

        // Called before the offline check, so even an offline attempt produces a started event
        // followed by a failed finish.
        loadingCallback.onLoadingStarted();

        WithAppIdRequestDto dto = new WithAppIdRequestDto("YOUR_APP_ID", null);

        Call<AppStartupDataDto> call = getApiService().getAppStartupData(dto, getCommonParams());

        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onResult(boolean isSuccess, Object value, String message, ResultCode resultCode, Headers headers) {
                handleResult(isSuccess, (AppStartupDataDto) value, message, resultCode, headers);
            }

            public void handleResult(boolean isSuccess, AppStartupDataDto dto, String message, ResultCode resultCode, Headers headers) {
                if (isSuccess) {
                    AppServices.getInstance().getLogger().log(tag, "getAppStartupData()::success");

                    long lastAppUpdateDate = AppServices.getInstance().getImageShareHelper().getLongPref(context, "PREFKEY_appUpdatedDate");
                    // The favorites cache is cleared when no update date is stored yet (0 or less)
                    // or the server's date is newer. For example, stored 100 and server 150 clear
                    // it and store 150, while server 100 leaves it alone.
                    if(lastAppUpdateDate <= 0 || (lastAppUpdateDate > 0 && dto.getAppUpdatedDate() != null && dto.getAppUpdatedDate() > lastAppUpdateDate)){
                        AppServices.getInstance().getLogger().log(tag, "getAppStartupData()::updatefound and cache deleted");
                        AppServices.getInstance().getFavoritesStore().clearCache();

                        AppServices.getInstance().getImageShareHelper().putStringPref(context, "PREFKEY_appUpdatedDate", String.valueOf(dto.getAppUpdatedDate()));
                    }else{
                        AppServices.getInstance().getLogger().log(tag, "getAppStartupData()::update not found");

                    }
                    // These two settings are rewritten on every successful startup reply; a null
                    // field is stored as the string "null".
                    AppServices.getInstance().getImageShareHelper().putStringPref(context, "PREFKEY_primiumAppPackage", String.valueOf(dto.getPremiumAppPkg()));
                    AppServices.getInstance().getImageShareHelper().putStringPref(context, "PREFKEY_popupAdsThreshold", String.valueOf(dto.getPopupAdsThreshold()));

                    loadingCallback.onLoadingFinished(true, null, message, resultCode);

                } else {
                    loadingCallback.onLoadingFinished(false, null, message, resultCode);
                }

            }
        };

        enqueueWithCallback(callback, call);

    }

    /**
     * With a stored domain D the result is D + "/api/", so D must not end in "/"; without one, the
     * built-in default is used.
     */
    public String getBaseUrl() {

        String domain = AppServices.getInstance().getImageShareHelper().getStringPref(context, "PREFKEY_BASE_DOMAIN");
        if (domain != null) {
            return domain + "/api/";
        }

        return "https://api-host.example/api/";
    }

    /**
     * A new map is built on each call, so the request hash under "h" is recomputed for every
     * request.
     */
    public Map getCommonParams() {
        Map<String, String> mp = new HashMap<>();
        mp.put("i", "YOUR_APP_ID");
        mp.put("v", "1.0.9");
        mp.put("av", "v2");
        mp.put("sv", "7");
        mp.put("h", AppServices.getInstance().getImageShareHelper().getRequestHash(context));
        return mp;
    }

    /**
     * The server returns a list, and only its first element is delivered as the value.
     */
    public void fetchPropValue(String key, LoadingCallback loadingCallback) {
        AppServices.getInstance().getLogger().log(tag, "ACS:getPropValue(), key=" + key);
        loadingCallback.onLoadingStarted();

        Call<List<String>> call = getApiService().getPropValue(key, getCommonParams());

        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onResult(boolean isSuccess, Object value, String message, ResultCode resultCode, Headers headers) {
                handleResult(isSuccess, (List<String>) value, message, resultCode, headers);
            }

            public void handleResult(boolean isSuccess, List<String> dto, String message, ResultCode resultCode, Headers headers) {
                if (isSuccess) {
                    // A null or empty list is reported as not successful, with the message and
                    // code from enqueueWithCallback passed through unchanged.
                    if (dto != null && dto.size() > 0) {
                        loadingCallback.onLoadingFinished(true, dto.get(0), null, ResultCode.SUCCESS);
                    } else {
                        loadingCallback.onLoadingFinished(false, null, message, resultCode);
                    }
                } else {
                    loadingCallback.onLoadingFinished(false, null, message, resultCode);
                }

                AppServices.getInstance().getLogger().log(tag, "ACE:getPropValue():isSuccess" + isSuccess);
            }
        };

        enqueueWithCallback(callback, call);

    }

    /**
     * The callback executor posts to the main looper, so Retrofit callbacks, and through them
     * ResponseCallback and LoadingCallback, run on the UI thread.
     */
    public Retrofit getRetrofit() {

        if (retrofit == null) {

            retrofit = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                    .build();
        }


        return retrofit;
    }

    /**
     * Delivers the StaticData for one uuid, or null with the transport's message and code on
     * failure.
     */
    public void fetchStaticDataDetails(String uuid, LoadingCallback loadingCallback) {
        AppServices.getInstance().getLogger().log(tag, "ACS:getStaticDataDetails():" + uuid);
        loadingCallback.onLoadingStarted();

        Call<StaticData> call = AppServices.getInstance().getNetworkModule().getApiService().getStaticDataDetails(uuid, getCommonParams());

        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onResult(boolean isSuccess, Object value, String message, ResultCode resultCode, Headers headers) {
                handleResult(isSuccess, (StaticData) value, message, resultCode, headers);
            }

            public void handleResult(boolean isSuccess, StaticData dto, String message, ResultCode resultCode, Headers headers) {
                if (isSuccess) {
                    loadingCallback.onLoadingFinished(true, dto, null, ResultCode.SUCCESS);
                } else {
                    loadingCallback.onLoadingFinished(false, null, message, resultCode);
                }

                AppServices.getInstance().getLogger().log(tag, "ACE:getStaticDataDetails():isSuccess" + isSuccess);
            }
        };

        enqueueWithCallback(callback, call);

    }

    /**
     * Same pattern as fetchStaticDataDetails, delivering the list response for a section.
     */
    public void fetchStaticDataList(String sectionUuid, LoadingCallback loadingCallback) {
        AppServices.getInstance().getLogger().log(tag, "ACS:getStaticDataList():" + sectionUuid);
        loadingCallback.onLoadingStarted();

        Call<StatDataListResponse> call = AppServices.getInstance().getNetworkModule().getApiService().getStaticDataList(sectionUuid, getCommonParams());

        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onResult(boolean isSuccess, Object value, String message, ResultCode resultCode, Headers headers) {
                handleResult(isSuccess, (StatDataListResponse) value, message, resultCode, headers);
            }

            public void handleResult(boolean isSuccess, StatDataListResponse dto, String message, ResultCode resultCode, Headers headers) {
                if (isSuccess) {
                    loadingCallback.onLoadingFinished(true, dto, null, ResultCode.SUCCESS);
                } else {
                    loadingCallback.onLoadingFinished(false, null, message, resultCode);
                }

                AppServices.getInstance().getLogger().log(tag, "ACE:getStaticDataList():isSuccess" + isSuccess);
            }
        };

        enqueueWithCallback(callback, call);

    }

    /**
     * Blocks until the request completes, so it must run off the main thread. A non-2xx status, a
     * null body or any exception all give null.
     */
    public ImageSearchResponse searchImages(String query, int start, int size) {
        try {
            AppServices.getInstance().getLogger().log(tag, "ACS:searchImage():sectionUuid=");
            NetworkModule networkModule = AppServices.getInstance().getNetworkModule();

            ImageSearchRequestDto param = new ImageSearchRequestDto(query, start, size);

            Call<ImageSearchResponse> call = networkModule.getApiService().searchImage(param, networkModule.getCommonParams());

            // On the main thread, Android throws a network-on-main-thread exception here; the
            // catch below turns that into a null result.
            Response response = call.execute();
            if (response.isSuccessful()) {
                ImageSearchResponse result = (ImageSearchResponse) response.body();
                if (result != null) {
                    return result;
                }
            }


        } catch (Exception ex) {
            AppServices.getInstance().getLogger().log(tag, "Exception::" + ex.getMessage());
        }

        return null;
    }


    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as offline; a
     * connection still being set up counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        } else
            return false;

    }

    /**
     * Refreshes the base domain from the remote apps config, skipping the request while the stored
     * timestamp is less than a day old.
     */
    public void updateTzAppsConfig() {
        if (!AppServices.getInstance().getNetworkModule().isOnline()) {
            AppServices.getInstance().getLogger().log(tag, "User is Offline");
            // Unlike enqueueWithCallback, being offline here is shown directly to the user as a
            // long toast.
            Toast.makeText(context, context.getString(StringResources.offlineError), Toast.LENGTH_LONG).show();
            return;
        }

        // 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
        long timeDist = 24 * 60 * 60 * 1000;
        long lasttimeStamp = AppServices.getInstance().getImageShareHelper().getLongPref(context, "PREFKEY_TZAPPS_TIMESTAMP");

        long now = System.currentTimeMillis();
        long dist = now - lasttimeStamp;

        // For example, a timestamp stored 3,600,000 ms ago gives a distance below 86,400,000, so
        // the method returns without a request.
        if (dist < timeDist) {
            return;
        }

        AppServices.getInstance().getLogger().log(tag, "ACS:updateTzAppsConfig()");

        Call<TzAppConfigDto> call = getApiService().getTzAppsConfig(getTzAppsConfigUrl());

        Callback callback = new Callback() {

            @Override
            public void onFailure(Call call, Throwable t) {
                AppServices.getInstance().getLogger().log(tag, "updateTzAppsConfig():: onFailure=" + t.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        TzAppConfigDto dto = (TzAppConfigDto) response.body();
                        if (dto != null) {
                            // The config's base path is wrapped into a full https host ending in
                            // ".com", so the config holds only the middle label.
                            String basePath = "https://" + dto.getBasepath() + ".com";

                            String currentPath = AppServices.getInstance().getImageShareHelper().getStringPref(context, "PREFKEY_BASE_DOMAIN");
                            // An unchanged domain writes nothing, so the stored timestamp and the
                            // cached Retrofit stay as they are.
                            if (currentPath != null && currentPath.equals(basePath)) {

                            } else {
                                AppServices.getInstance().getLogger().log(tag, "updateTzAppsConfig():updated basePath=" + basePath);
                                AppServices.getInstance().getImageShareHelper().putStringPref(context, "PREFKEY_BASE_DOMAIN", basePath);
                                AppServices.getInstance().getImageShareHelper().putStringPref(context, "PREFKEY_TZAPPS_TIMESTAMP", String.valueOf(now));
                                // Clearing both forces getRetrofit and getApiService to rebuild
                                // with the new base URL on their next use.
                                retrofit = null;
                                apiService = null;
                            }
                        }

                    } else {
                        AppServices.getInstance().getLogger().log(tag, "updateTzAppsConfig():: response body is null");
                    }
                } else {
                    AppServices.getInstance().getLogger().log(tag, "updateTzAppsConfig():: error code=" + response.code());
                }
            }
        };

        call.enqueue(callback);

    }

    /**
     * The server root (the base domain with a trailing "/"), under which the backend serves
     * "images/<name>".
     */
    public String getServerUrl() {
        // For a base URL D + "/api/", removing the last four characters ("api/") leaves D + "/".
        String baseUrl = getBaseUrl();
        return baseUrl.substring(0, baseUrl.length() - "api/".length());
    }

    /**
     * The apps config file's address: the "PREFKEY_TZAPPS_CONFIG_URL" setting, else
     * apps_config.json at the server root.
     */
    public String getTzAppsConfigUrl() {
        String configUrl = AppServices.getInstance().getImageShareHelper().getStringPref(context, "PREFKEY_TZAPPS_CONFIG_URL");
        // A stored config URL takes precedence even when a base domain is also stored.
        return configUrl != null ? configUrl : getServerUrl() + "apps_config.json";
    }

    /**
     * Ads show unless the user's "ads disabled" flag (PREFKEY_ADS_DISABLED = "true") is stored.
     */
    public boolean isAdsEnabled() {
        // A missing setting, or any value other than "true", leaves ads enabled.
        return !"true".equals(AppServices.getInstance().getImageShareHelper().getStringPref(context, "PREFKEY_ADS_DISABLED"));
    }

    /**
     * On success, value holds the response body; on failure it is null and resultCode says whether
     * the device was offline or the server failed.
     */
    public interface ResponseCallback {
        void onResult(boolean isSuccess, Object value, String message, ResultCode resultCode, Headers headers);
    }
}
