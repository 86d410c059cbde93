/*
 * Carries one media store item between components as a Parcelable. The raw id can only be set
 * through a constructor, while the other fields are public and filled in by the caller.
 * writeToParcel and the Parcel constructor must read and write the same fields in the same order.
 */
package com.velsadex.slib.mz.info;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class SMediaInfo implements Parcelable {

    static final boolean DEBUG = false;
    static final String TAG = "SMediaInfo";

    public enum Type {
        IMAGE,
        VIDEO,
        AUDIO
    }

    /**
     * Row id from the media store; the loader also appends it to the content URI to build uri.
     */
    private long mRawId;
    public Type type;
    public Uri uri;
    public String mimeType;
    public String path;
    public long dateModified;
    public long dateTaken;
    public int orientation;

    public SMediaInfo(long rawId) {
        mRawId = rawId;
    }

    /**
     * The read order must match writeToParcel exactly: id, type name, uri, path, mimeType,
     * dateModified, orientation, dateTaken. Type.valueOf throws IllegalArgumentException if the
     * string is not a constant name.
     */
    protected SMediaInfo(Parcel in) {
        mRawId = in.readLong();
        type = Type.valueOf(in.readString());
        uri = in.readParcelable(Uri.class.getClassLoader());
        path = in.readString();
        mimeType = in.readString();
        dateModified = in.readLong();
        orientation = in.readInt();
        dateTaken = in.readLong();
    }

    public static final Creator<SMediaInfo> CREATOR = new Creator<SMediaInfo>() {
        @Override
        public SMediaInfo createFromParcel(Parcel in) {
            return new SMediaInfo(in);
        }

        @Override
        public SMediaInfo[] newArray(int size) {
            return new SMediaInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mRawId);
        // The enum's name is written so that Type.valueOf can parse it back. A null type makes
        // this line throw.
        dest.writeString(type.toString());
        dest.writeParcelable(uri, flags);
        dest.writeString(path);
        dest.writeString(mimeType);
        dest.writeLong(dateModified);
        dest.writeInt(orientation);
        dest.writeLong(dateTaken);
    }

    public long getRawId() {
        return mRawId;
    }
}
