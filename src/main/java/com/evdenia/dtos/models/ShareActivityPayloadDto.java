/*
 * Bundles everything one share needs into a single Parcelable that passes through an Intent. The
 * seven-argument constructor defaults shareStatus to 0. The Parcel constructor and writeToParcel
 * must handle the fields in the same order. Only body can be changed after construction.
 */
package com.evdenia.dtos.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the share screen shares: chooser title, subject and text, an optional content uri with its
 * MIME type, the web address of the shared image, the activity to return to and a share status
 * (1 = the image is the app's own). Passed to ShareContentActivity under "PAYLOAD".
 */
public class ShareActivityPayloadDto implements Parcelable {

    /**
     * The chooser's title, read back through getDlgTitle.
     */
    private String dlgTitle;
    private String subject;
    private String body;
    /**
     * A content uri kept as a string, so the Parcel holds only strings and an int; the reader
     * parses it back if needed.
     */
    private String uriStr;
    private String contentType;
    private String webUrl;
    private String targetActivity;
    private int shareStatus;

    /**
     * Leaves every string null and shareStatus 0.
     */
    public ShareActivityPayloadDto() {
    }

    public ShareActivityPayloadDto(String dlgTitle, String subject, String body, String uriStr, String contentType, String webUrl, String targetActivity) {
        // Passes 0 as shareStatus, so any share built this way counts as not the app's own image.
        this(dlgTitle, subject, body, uriStr, contentType, webUrl, targetActivity, 0);
    }

    public ShareActivityPayloadDto(String dlgTitle, String subject, String body, String uriStr, String contentType, String webUrl, String targetActivity, int shareStatus) {
        this.dlgTitle = dlgTitle;
        this.subject = subject;
        this.body = body;
        this.uriStr = uriStr;
        this.contentType = contentType;
        this.webUrl = webUrl;
        this.targetActivity = targetActivity;
        this.shareStatus = shareStatus;
    }

    /**
     * Reads the seven strings and then the int in writeToParcel's order; a mismatch would shift
     * every later field.
     */
    protected ShareActivityPayloadDto(Parcel in) {
        dlgTitle = in.readString();
        subject = in.readString();
        body = in.readString();
        uriStr = in.readString();
        contentType = in.readString();
        webUrl = in.readString();
        targetActivity = in.readString();
        // shareStatus is a primitive int, so writeInt and readInt are enough, with no null to
        // carry.
        shareStatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dlgTitle);
        dest.writeString(subject);
        dest.writeString(body);
        dest.writeString(uriStr);
        dest.writeString(contentType);
        dest.writeString(webUrl);
        dest.writeString(targetActivity);
        dest.writeInt(shareStatus);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    public static final Creator<ShareActivityPayloadDto> CREATOR = new Creator<ShareActivityPayloadDto>() {
        @Override
        public ShareActivityPayloadDto createFromParcel(Parcel in) {
            return new ShareActivityPayloadDto(in);
        }

        @Override
        public ShareActivityPayloadDto[] newArray(int size) {
            return new ShareActivityPayloadDto[size];
        }
    };

    public String getDlgTitle() { return dlgTitle; }

    public String getSubject() { return subject; }

    public String getBody() { return body; }

    /**
     * The only setter, so body can be changed after construction while every other field stays as
     * built.
     */
    public void setBody(String body) { this.body = body; }

    public String getUriStr() { return uriStr; }

    public String getContentType() { return contentType; }

    public String getWebUrl() { return webUrl; }

    public String getTargetActivity() { return targetActivity; }

    public int getShareStatus() { return shareStatus; }
}
