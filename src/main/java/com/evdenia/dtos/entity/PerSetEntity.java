package com.evdenia.dtos.entity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;

/**
 * A text item of the set named by ccode (getPerSetEntity), of a SectionType kind: title and
 * content (a quote's text, an HTML page, a static page).
 */
@Entity
public class PerSetEntity {

    @Id
    long id;

    @Index
    String uuid;

    String ccode;

    Long type;

    String title;

    String content;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getUuid() { return uuid; }

    public void setUuid(String uuid) { this.uuid = uuid; }

    public String getCcode() { return ccode; }

    public Long getType() { return type; }

    public void setType(Long type) { this.type = type; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }
}
