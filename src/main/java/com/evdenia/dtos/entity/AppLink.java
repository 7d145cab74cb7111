package com.evdenia.dtos.entity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;

/**
 * A link to another app (getAppLinks / getAllAppLinks): its store package, logo and address.
 * linkType 1 marks the publisher's own apps, 2 promoted apps.
 */
@Entity
public class AppLink {

    @Id
    long id;

    @Index
    String uuid;

    String title;

    String packageName;

    String logo;

    String url;

    Long linkType;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getUuid() { return uuid; }

    public void setUuid(String uuid) { this.uuid = uuid; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getPackageName() { return packageName; }

    public String getLogo() { return logo; }

    public void setLogo(String logo) { this.logo = logo; }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public Long getLinkType() { return linkType; }
}
