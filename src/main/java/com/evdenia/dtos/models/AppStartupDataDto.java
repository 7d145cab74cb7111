package com.evdenia.dtos.models;

/**
 * Answer of getAppStartupData: when the app's content last changed (ms since the epoch), the
 * package of the premium app and the minimum gap between popup ads.
 */
public class AppStartupDataDto {

    private Long appUpdatedDate;
    private String premiumAppPkg;
    private Long popupAdsThreshold;

    public Long getAppUpdatedDate() { return appUpdatedDate; }

    public String getPremiumAppPkg() { return premiumAppPkg; }

    public Long getPopupAdsThreshold() { return popupAdsThreshold; }
}
