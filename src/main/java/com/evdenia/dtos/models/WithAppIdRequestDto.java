package com.evdenia.dtos.models;

/**
 * Request body of most backend calls: uuid is the app, menu, section or story asked for; appId
 * qualifies it (the app, or for menus the parent menu). Either may be null.
 */
public class WithAppIdRequestDto {

    private String uuid;
    private String appId;

    public WithAppIdRequestDto(String uuid, String appId) {
        this.uuid = uuid;
        this.appId = appId;
    }
}
