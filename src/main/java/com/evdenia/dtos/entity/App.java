package com.evdenia.dtos.entity;

import java.util.List;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;

/**
 * The app's own configuration as the backend sends it (getApp), cached in the ObjectBox store.
 * Gson reads the JSON names of the fields below; id is the store's own key.
 */
@Entity
public class App {

    @Id
    long id;

    @Index
    String uuid;

    String title;

    /** Number of top-level menus; MainActivity opens the single menu directly when it is 1. */
    Integer itemCount;

    Long themeType;

    /** HomeLayoutType.MENU_LIST or HomeLayoutType.TABBED. */
    Long homeLayoutType;

    String tinyUrl;

    List<String> tags;

    /** Quote uuids joined by "&lt;&gt;". */
    String quoteUuids;

    /** Comma-separated SectionType values, e.g. "1,3,7". */
    String likeEnabledSectionTypes;

    String logo;

    String bgImageUrl;

    String giphySdkKey;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getUuid() { return uuid; }

    public void setUuid(String uuid) { this.uuid = uuid; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public Integer getItemCount() { return itemCount; }

    public void setItemCount(Integer itemCount) { this.itemCount = itemCount; }

    public Long getThemeType() { return themeType; }

    public void setThemeType(Long themeType) { this.themeType = themeType; }

    public Long getHomeLayoutType() { return homeLayoutType; }

    public void setHomeLayoutType(Long homeLayoutType) { this.homeLayoutType = homeLayoutType; }

    public String getTinyUrl() { return tinyUrl; }

    public void setTinyUrl(String tinyUrl) { this.tinyUrl = tinyUrl; }

    public List<String> getTags() { return tags; }

    public void setTags(List<String> tags) { this.tags = tags; }

    public String getQuoteUuids() { return quoteUuids; }

    public String getLikeEnabledSectionTypes() { return likeEnabledSectionTypes; }

    public void setLikeEnabledSectionTypes(String likeEnabledSectionTypes) { this.likeEnabledSectionTypes = likeEnabledSectionTypes; }

    public String getLogo() { return logo; }

    public void setLogo(String logo) { this.logo = logo; }

    public String getBgImageUrl() { return bgImageUrl; }

    public void setBgImageUrl(String bgImageUrl) { this.bgImageUrl = bgImageUrl; }

    public String getGiphySdkKey() { return giphySdkKey; }
}
