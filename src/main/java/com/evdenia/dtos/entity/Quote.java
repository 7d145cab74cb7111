/*
 * Carries one quote between the store, the screens and the share flow. The Parcel constructor and
 * writeToParcel must list the fields in the same order. The liked mark and the list position
 * travel with it, so a receiving screen sees the same state without a store lookup.
 */
package com.evdenia.dtos.entity;

import android.os.Parcel;
import android.os.Parcelable;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;

/**
 * A quote of a quotes section. liked is the user's favourite mark, kept in the store.
 * Parcelable for "BUNDLE_KEY_QUOTE".
 */
@Entity
public class Quote implements Parcelable {

    @Id
    long id;

    @Index
    String uuid;

    String sectionUuid;

    String content;

    /**
     * A primitive boolean, so a quote never marked reads false.
     */
    boolean liked;

    Integer position;

    public Quote() {
    }

    /**
     * Mirrors writeToParcel field by field; a change to one needs the same change to the other.
     */
    protected Quote(Parcel in) {
        id = in.readLong();
        uuid = in.readString();
        sectionUuid = in.readString();
        content = in.readString();
        // A Parcel has no boolean slot here, so liked is a byte: 1 for true, and any nonzero byte
        // reads back as true.
        liked = in.readByte() != 0;
        // readValue keeps a null position null; the Integer class loader is enough for a boxed
        // Integer.
        position = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(uuid);
        dest.writeString(sectionUuid);
        dest.writeString(content);
        // Written as 1 or 0 to match the byte read in the Parcel constructor.
        dest.writeByte((byte) (liked ? 1 : 0));
        dest.writeValue(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Quote> CREATOR = new Creator<Quote>() {
        @Override
        public Quote createFromParcel(Parcel in) {
            return new Quote(in);
        }

        @Override
        public Quote[] newArray(int size) {
            return new Quote[size];
        }
    };

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getUuid() { return uuid; }

    public void setUuid(String uuid) { this.uuid = uuid; }

    public String getSectionUuid() { return sectionUuid; }

    public void setSectionUuid(String sectionUuid) { this.sectionUuid = sectionUuid; }

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }

    public boolean isLiked() { return liked; }

    public void setLiked(boolean liked) { this.liked = liked; }

    public Integer getPosition() { return position; }

    public void setPosition(Integer position) { this.position = position; }
}
