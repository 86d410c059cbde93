package com.velsadex.slib.info;

/**
 * The stored login account, kept in SConfigsBase's preferences. Saving a fresh object erases it.
 */
public class SUserAcc {

    private static final String TAG = "SUserAcc";

    private static final String KEY_ID = "S_ACC_ID";
    private static final String KEY_TOKEN = "S_ACC_TOKEN";
    private static final String KEY_SIID = "S_ACC_SIID";
    private static final String KEY_SITOKEN = "S_ACC_SITOKEN";
    private static final String KEY_SINAME = "S_ACC_SINAME";
    private static final String KEY_SIAVATAR = "S_ACC_SIAVATAR";
    private static final String KEY_TYPE = "S_ACC_TYPE";

    /** Server account id; 0 when not logged in. */
    public long id;
    public String token;
    /** Sign-in (third-party) id, token, name and avatar url. */
    public String siid;
    public String sitoken;
    public String siname;
    public String siavatar;
    /** Sign-in type, e.g. "qq". */
    public String type;

    public SUserAcc() {
    }

    /** Reads the stored account into this object. */
    public void load() {
        id = SConfigsBase.sSp.getLong(KEY_ID, 0L);
        token = SConfigsBase.sSp.getString(KEY_TOKEN, null);
        siid = SConfigsBase.sSp.getString(KEY_SIID, null);
        sitoken = SConfigsBase.sSp.getString(KEY_SITOKEN, null);
        siname = SConfigsBase.sSp.getString(KEY_SINAME, null);
        siavatar = SConfigsBase.sSp.getString(KEY_SIAVATAR, null);
        type = SConfigsBase.sSp.getString(KEY_TYPE, null);
    }

    /** Stores this object as the account, replacing every stored field. */
    public void save() {
        SConfigsBase.sSp.edit()
                .putLong(KEY_ID, id)
                .putString(KEY_TOKEN, token)
                .putString(KEY_SIID, siid)
                .putString(KEY_SITOKEN, sitoken)
                .putString(KEY_SINAME, siname)
                .putString(KEY_SIAVATAR, siavatar)
                .putString(KEY_TYPE, type)
                .apply();
    }

}
