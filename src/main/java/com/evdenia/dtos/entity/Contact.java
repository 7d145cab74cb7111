/*
 * Holds one contact entry as a plain ObjectBox entity: the store key id, an indexed uuid for
 * lookups, sectionUuid tying the entry to its section, and display fields read through getters.
 * Detail, address, phoneNumber and website have no setter, so code outside this package can only
 * read them.
 */
package com.evdenia.dtos.entity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;

/**
 * An entry of a contacts section; detail may hold HTML.
 */
@Entity
public class Contact {

    /**
     * Store key; 0 on a new object until the store assigns one on put.
     */
    @Id
    long id;

    @Index
    String uuid;

    String sectionUuid;

    String title;

    String detail;

    String address;

    String phoneNumber;

    String email;

    String website;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getUuid() { return uuid; }

    public void setUuid(String uuid) { this.uuid = uuid; }

    public String getSectionUuid() { return sectionUuid; }

    public void setSectionUuid(String sectionUuid) { this.sectionUuid = sectionUuid; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getDetail() { return detail; }

    public String getAddress() { return address; }

    public String getPhoneNumber() { return phoneNumber; }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    public String getWebsite() { return website; }
}
