/*
 * Holds one HTML-template page as an ObjectBox entity, tied to its section by sectionUuid and
 * looked up by the indexed uuid. All fields have getter and setter pairs.
 */
package com.evdenia.dtos.entity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;

/**
 * A page of an HTML-template section; content is its HTML. liked is the user's favourite mark,
 * kept in the store.
 */
@Entity
public class HtmlTemplatePage {

    @Id
    long id;

    @Index
    String uuid;

    String sectionUuid;

    String title;

    String content;

    /**
     * A primitive boolean, so a page never marked reads false; setLiked changes only this object
     * until it is put back into the store.
     */
    boolean liked;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getUuid() { return uuid; }

    public void setUuid(String uuid) { this.uuid = uuid; }

    public String getSectionUuid() { return sectionUuid; }

    public void setSectionUuid(String sectionUuid) { this.sectionUuid = sectionUuid; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }

    public boolean isLiked() { return liked; }

    public void setLiked(boolean liked) { this.liked = liked; }
}
