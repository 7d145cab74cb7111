/*
 * Holds one social media link as a plain ObjectBox entity: a store key, an indexed uuid, a display
 * title, the page url and a type string. Every field has a getter and a setter.
 */
package com.evdenia.dtos.entity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;

/**
 * A social media page of the publisher (getSocialMediaLinks); type names the network.
 */
@Entity
public class SocialMediaLink {

    @Id
    long id;

    @Index
    String uuid;

    String title;

    String url;

    /**
     * A free text string, unlike the Long type codes of the other entities.
     */
    String type;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getUuid() { return uuid; }

    public void setUuid(String uuid) { this.uuid = uuid; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }
}
