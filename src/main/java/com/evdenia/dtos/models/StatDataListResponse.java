package com.evdenia.dtos.models;

import com.evdenia.dtos.entity.StaticData;

import java.util.List;

/**
 * Answer of getStaticDataList: the static pages of a section.
 */
public class StatDataListResponse {

    private List<StaticData> staticDataList;

    public List<StaticData> getStaticDataList() { return staticDataList; }
}
