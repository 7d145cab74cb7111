package com.evdenia.dtos.responsedto;

import com.evdenia.dtos.entity.MediaFile;

import java.util.List;

/**
 * Answer of searchImage: one page of matching images and the number of pages there are.
 */
public class ImageSearchResponse {

    private long pageCount;
    private List<MediaFile> images;

    public long getPageCount() { return pageCount; }

    public List<MediaFile> getImages() { return images; }
}
