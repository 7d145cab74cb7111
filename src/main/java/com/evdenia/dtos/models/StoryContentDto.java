package com.evdenia.dtos.models;

/**
 * Answer of getStory: the text of one story.
 */
public class StoryContentDto {

    private String content;

    public String getContent() { return content; }
}
