package com.google.android.appflow;

import com.evdenia.dtos.entity.App;

import java.util.List;

/**
 * Synchronous access to the backend's content (NetworkProvider). Each call blocks, so it must run
 * off the main thread; null means the request failed.
 */
public interface NetworkSource {

    List getSocialMediaLinks();

    List getMenus(String appId, String parentMenuId);

    List getAllAppLinks();

    List getStories(String sectionUuid, String appId);

    List getSectionsBySectionUuid(String sectionUuid, String appId);

    List getSectionsSync(String sectionUuid, String appId);

    List getPerSetEntity(String ccode, Long type);

    List getAppLinks();

    List getSectionsByMenuUuid(String menuUuid, String appId);

    List getStoriesBySectionUuid(String sectionUuid, String appId);

    App getApp(String appId);

    List getSectionsSyncByMenuUuid(String menuUuid, String appId);

    List getSectionsByMenu(String menuUuid, String appId);

    String getStory(String storyUuid);

    List getPerFilesEntity(String ucode, Long fileType);
}
