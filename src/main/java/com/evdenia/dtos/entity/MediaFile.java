package com.evdenia.dtos.entity;

import android.os.Parcel;
import android.os.Parcelable;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;

/**
 * An image or sound file (image gallery, image search, media sections); url is a full address or
 * a file name under the server's images/. size is in bytes. Parcelable for the details screen.
 */
@Entity
public class MediaFile implements Parcelable {

    @Id
    long id;

    @Index
    String uuid;

    String sectionUuid;

    String title;

    String url;

    Long size;

    /** A SectionType value of the media kind (image gallery, sounds, audio, ringtone, pdf). */
    Long fileType;

    public MediaFile() {
    }

    protected MediaFile(Parcel in) {
        id = in.readLong();
        uuid = in.readString();
        sectionUuid = in.readString();
        title = in.readString();
        url = in.readString();
        size = (Long) in.readValue(Long.class.getClassLoader());
        fileType = (Long) in.readValue(Long.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(uuid);
        dest.writeString(sectionUuid);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeValue(size);
        dest.writeValue(fileType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>() {
        @Override
        public MediaFile createFromParcel(Parcel in) {
            return new MediaFile(in);
        }

        @Override
        public MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getUuid() { return uuid; }

    public void setUuid(String uuid) { this.uuid = uuid; }

    public String getSectionUuid() { return sectionUuid; }

    public void setSectionUuid(String sectionUuid) { this.sectionUuid = sectionUuid; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public Long getSize() { return size; }

    public Long getFileType() { return fileType; }

    public void setFileType(Long fileType) { this.fileType = fileType; }
}
