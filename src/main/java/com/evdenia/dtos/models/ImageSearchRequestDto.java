package com.evdenia.dtos.models;

/**
 * Request body of searchImage: the search text, the page index (start) and the page size.
 */
public class ImageSearchRequestDto {

    private String query;
    private int start;
    private int size;

    public ImageSearchRequestDto(String query, int start, int size) {
        this.query = query;
        this.start = start;
        this.size = size;
    }
}
