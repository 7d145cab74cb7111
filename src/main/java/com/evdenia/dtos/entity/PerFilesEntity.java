package com.evdenia.dtos.entity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;

/**
 * A file or address of the set named by ucode (getPerFilesEntity), of a SectionType kind: title
 * and url (a web link, an image, a sound).
 */
@Entity
public class PerFilesEntity {

    @Id
    long id;

    @Index
    String uuid;

    String ucode;

    Long fileType;

    String title;

    String url;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getUuid() { return uuid; }

    public void setUuid(String uuid) { this.uuid = uuid; }

    public String getUcode() { return ucode; }

    public Long getFileType() { return fileType; }

    public void setFileType(Long fileType) { this.fileType = fileType; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }
}
