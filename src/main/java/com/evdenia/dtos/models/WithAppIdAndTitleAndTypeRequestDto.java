package com.evdenia.dtos.models;

/**
 * Request body of getPerSetEntity / getPerFilesEntity: the set code goes in title, the SectionType
 * kind in type.
 */
public class WithAppIdAndTitleAndTypeRequestDto {

    private String appId;
    private String title;
    private Long type;

    public WithAppIdAndTitleAndTypeRequestDto(String appId, String title, Long type) {
        this.appId = appId;
        this.title = title;
        this.type = type;
    }
}
