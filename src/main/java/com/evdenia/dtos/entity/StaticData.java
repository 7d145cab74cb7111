/*
 * Holds one static page as a plain ObjectBox entity, looked up by the indexed uuid and grouped by
 * its section. Every field has a getter and a setter.
 */
package com.evdenia.dtos.entity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;

/**
 * A static page of a static-data section (getStaticDataDetails / getStaticDataList); content may
 * hold HTML.
 */
@Entity
public class StaticData {

    @Id
    long id;

    @Index
    String uuid;

    /**
     * Ties the page to its section, so all pages of a section can be gathered by this value.
     */
    String sectionUuid;

    String title;

    String content;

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
}
