/*
 * Holds one story's list entry as an ObjectBox entity with title, author and position. It is
 * ordered by compareTo and is not Parcelable, unlike Menu, Section and Quote. author has a getter
 * but no setter here.
 */
package com.evdenia.dtos.entity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;

/**
 * A story of a story section (getStories); its text comes separately (getStory). Ordered by
 * position.
 */
@Entity
public class Story implements Comparable<Story> {

    @Id
    long id;

    @Index
    String uuid;

    String sectionUuid;

    String title;

    String author;

    Integer position;

    /**
     * Ascending position; a story without a position goes last.
     */
    @Override
    public int compareTo(Story other) {
        // A null position counts as Integer.MAX_VALUE. Positions 3, null and 1 sort as 1, 3, null,
        // and two null positions compare equal.
        int a = position != null ? position : Integer.MAX_VALUE;
        int b = other.position != null ? other.position : Integer.MAX_VALUE;
        // Integer.compare avoids the overflow that subtracting MAX_VALUE from a negative position
        // would cause.
        return Integer.compare(a, b);
    }

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getUuid() { return uuid; }

    public void setUuid(String uuid) { this.uuid = uuid; }

    public String getSectionUuid() { return sectionUuid; }

    public void setSectionUuid(String sectionUuid) { this.sectionUuid = sectionUuid; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getAuthor() { return author; }

    public Integer getPosition() { return position; }

    public void setPosition(Integer position) { this.position = position; }
}
