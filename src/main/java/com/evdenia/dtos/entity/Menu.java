/*
 * Carries one menu between the store, the screens and the sort order. The Parcel constructor and
 * writeToParcel must handle the fields in the same order, so a new field has to be added to both
 * at the same spot. Sorting uses compareTo on position alone, and parentMenuUuid has no accessor
 * here.
 */
package com.evdenia.dtos.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;

/**
 * One menu of the app (getMenus), cached in the ObjectBox store. Parcelable so that a screen can
 * receive it under "BUNDLE_KEY_CURRENT_MENU"; ordered by position.
 */
@Entity
public class Menu implements Parcelable, Comparable<Menu> {

    /**
     * Store key; 0 until the store assigns one on put. It travels through the Parcel, so a
     * received menu still matches its stored row.
     */
    @Id
    long id;

    @Index
    String uuid;

    String appUuid;

    /** Null for a top-level menu. */
    String parentMenuUuid;

    String title;

    Integer position;

    /** Number of sections in this menu. */
    Integer itemCount;

    List<String> tags;

    String bgImageUrl;

    String logo;

    public Menu() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; any mismatch shifts
     * every later field.
     */
    protected Menu(Parcel in) {
        id = in.readLong();
        uuid = in.readString();
        appUuid = in.readString();
        parentMenuUuid = in.readString();
        title = in.readString();
        // readValue restores a null position or itemCount as null, where readInt would fail on a
        // missing value.
        position = (Integer) in.readValue(Integer.class.getClassLoader());
        itemCount = (Integer) in.readValue(Integer.class.getClassLoader());
        // Gives null when a null tags list was written, so an absent list stays absent rather than
        // becoming empty.
        tags = in.createStringArrayList();
        bgImageUrl = in.readString();
        logo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(uuid);
        dest.writeString(appUuid);
        dest.writeString(parentMenuUuid);
        dest.writeString(title);
        dest.writeValue(position);
        dest.writeValue(itemCount);
        dest.writeStringList(tags);
        dest.writeString(bgImageUrl);
        dest.writeString(logo);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    public static final Creator<Menu> CREATOR = new Creator<Menu>() {
        @Override
        public Menu createFromParcel(Parcel in) {
            return new Menu(in);
        }

        @Override
        public Menu[] newArray(int size) {
            return new Menu[size];
        }
    };

    /**
     * Ascending position; a menu without a position goes last.
     */
    @Override
    public int compareTo(Menu other) {
        // A null position counts as Integer.MAX_VALUE. With positions 2, null and 1, a sort gives
        // 1, 2, null, and two null positions compare equal.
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

    public String getAppUuid() { return appUuid; }

    public void setAppUuid(String appUuid) { this.appUuid = appUuid; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public Integer getPosition() { return position; }

    public void setPosition(Integer position) { this.position = position; }

    public Integer getItemCount() { return itemCount; }

    public void setItemCount(Integer itemCount) { this.itemCount = itemCount; }

    public List<String> getTags() { return tags; }

    public void setTags(List<String> tags) { this.tags = tags; }

    public String getBgImageUrl() { return bgImageUrl; }

    public void setBgImageUrl(String bgImageUrl) { this.bgImageUrl = bgImageUrl; }

    public String getLogo() { return logo; }

    public void setLogo(String logo) { this.logo = logo; }
}
