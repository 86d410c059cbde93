/*
 * Holds a user's account profile and login details and carries them between components as a
 * Parcelable. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them, and CREATOR links the two for the framework. isVip sorts the account type into two groups.
 */
package com.velsadex.slib.info;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class SUserAccInfo implements Parcelable {
    private static final boolean DEBUG = false;
    private static final String TAG = "SUserAccInfo";

    public enum ACCOUNT_TYPE {
        UNKNOWN, FREE, TRIAL, MEMBER, DONER, DEVELOPER, CO_PLAYER, HIBERNATED, BLOCKED, BLACK_LISTED
    }

    public enum LOGIN_TYPE {
        NONE, UNAME, PHONE, GOOGLE, FACEBOOK, WECHAT, QQ, WEIBO,
    }

    public String name = "";
    public ACCOUNT_TYPE accType = ACCOUNT_TYPE.UNKNOWN;
    public int accExpiresIn = 0;
    public String uname = "";
    private String pass = "";
    public String phoneNum = "";
    public String email = "";
    public int gender = 0;
    public LOGIN_TYPE loginType = LOGIN_TYPE.NONE;
    public String tpUname = "";
    public String tpEmail = "";
    public int joinDate = 0;
    public int lastLoginTime = 0;
    public int loginTime = 0;
    public String loginDevId = "";
    public int expiresIn = 0;
    public Bitmap avatar = null;

    public SUserAccInfo() {
    }

    /**
     * Reads in the same order writeToParcel writes; a new field must go at the same position in
     * both methods, or every later value shifts into the wrong field.
     */
    protected SUserAccInfo(Parcel in) {
        name = in.readString();
        accExpiresIn = in.readInt();
        uname = in.readString();
        pass = in.readString();
        phoneNum = in.readString();
        email = in.readString();
        gender = in.readInt();
        tpUname = in.readString();
        tpEmail = in.readString();
        joinDate = in.readInt();
        lastLoginTime = in.readInt();
        loginTime = in.readInt();
        loginDevId = in.readString();
        expiresIn = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings and ints are written in a fixed order that the Parcel constructor mirrors field
        // by field.
        dest.writeString(name);
        dest.writeInt(accExpiresIn);
        dest.writeString(uname);
        dest.writeString(pass);
        dest.writeString(phoneNum);
        dest.writeString(email);
        dest.writeInt(gender);
        dest.writeString(tpUname);
        dest.writeString(tpEmail);
        dest.writeInt(joinDate);
        dest.writeInt(lastLoginTime);
        dest.writeInt(loginTime);
        dest.writeString(loginDevId);
        dest.writeInt(expiresIn);
    }

    public static final Creator<SUserAccInfo> CREATOR = new Creator<SUserAccInfo>() {
        @Override
        public SUserAccInfo createFromParcel(Parcel in) {
            return new SUserAccInfo(in);
        }

        @Override
        public SUserAccInfo[] newArray(int size) {
            return new SUserAccInfo[size];
        }
    };

    /**
     * True for TRIAL, MEMBER, DONER, DEVELOPER and CO_PLAYER; UNKNOWN, FREE, HIBERNATED, BLOCKED
     * and BLACK_LISTED give false.
     */
    public boolean isVip() {
        return accType == ACCOUNT_TYPE.TRIAL || accType == ACCOUNT_TYPE.MEMBER
                || accType == ACCOUNT_TYPE.DONER || accType == ACCOUNT_TYPE.DEVELOPER
                || accType == ACCOUNT_TYPE.CO_PLAYER;
    }
}
