/*
 * Carries one section between the store, the screens and the sort order. sectionType decides which
 * kind of content the section holds. The Parcel constructor and writeToParcel must handle the
 * fields in the same order. menuUuid can be set but has no getter here.
 */
package com.evdenia.dtos.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;

/**
 * One section of a menu (quotes, stories, web links, ... by sectionType, see SectionType), cached
 * in the ObjectBox store. Parcelable for "BUNDLE_KEY_CURRENT_SECTION"; ordered by position.
 */
@Entity
public class Section implements Parcelable, Comparable<Section> {

    /**
     * Store key; 0 until the store assigns one on put.
     */
    @Id
    long id;

    @Index
    String uuid;

    String menuUuid;

    String appUuid;

    String title;

    /** A SectionType value. */
    Long sectionType;

    Integer position;

    List<String> tags;

    String logo;

    public Section() {
    }

    /**
     * Reads the fields in writeToParcel's order; adding a field to only one side shifts every
     * field after it.
     */
    protected Section(Parcel in) {
        id = in.readLong();
        uuid = in.readString();
        menuUuid = in.readString();
        appUuid = in.readString();
        title = in.readString();
        // A missing sectionType comes back as null, not 0, so callers must check for null before
        // unboxing.
        sectionType = (Long) in.readValue(Long.class.getClassLoader());
        position = (Integer) in.readValue(Integer.class.getClassLoader());
        // Gives null when a null tags list was written, so absence survives the round trip.
        tags = in.createStringArrayList();
        logo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(uuid);
        dest.writeString(menuUuid);
        dest.writeString(appUuid);
        dest.writeString(title);
        // writeValue is used for the boxed fields so that a null sectionType or position can be
        // written and read back.
        dest.writeValue(sectionType);
        dest.writeValue(position);
        dest.writeStringList(tags);
        dest.writeString(logo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Section> CREATOR = new Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel in) {
            return new Section(in);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };

    /**
     * Ascending position; a section without a position goes last.
     */
    @Override
    public int compareTo(Section other) {
        // A null position counts as Integer.MAX_VALUE. Positions 5, null and 0 sort as 0, 5, null,
        // and two null positions compare equal.
        int a = position != null ? position : Integer.MAX_VALUE;
        int b = other.position != null ? other.position : Integer.MAX_VALUE;
        // Integer.compare avoids the overflow that a subtraction against MAX_VALUE would risk.
        return Integer.compare(a, b);
    }

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getUuid() { return uuid; }

    public void setUuid(String uuid) { this.uuid = uuid; }

    public void setMenuUuid(String menuUuid) { this.menuUuid = menuUuid; }

    public String getAppUuid() { return appUuid; }

    public void setAppUuid(String appUuid) { this.appUuid = appUuid; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public Long getSectionType() { return sectionType; }

    public void setSectionType(Long sectionType) { this.sectionType = sectionType; }

    public Integer getPosition() { return position; }

    public void setPosition(Integer position) { this.position = position; }

    public List<String> getTags() { return tags; }

    public void setTags(List<String> tags) { this.tags = tags; }

    public String getLogo() { return logo; }

    public void setLogo(String logo) { this.logo = logo; }
}
