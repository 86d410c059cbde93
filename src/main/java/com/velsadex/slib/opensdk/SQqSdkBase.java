package com.velsadex.slib.opensdk;

import android.content.Context;
import android.content.Intent;

import com.velsadex.slib.activity.SActivityBase;

/**
 * QQ sign-in as the library sees it. A signed-in user's union id and access token end up in
 * SUserAcc (siid, sitoken), and the event handler hears onLoggedIn.
 */
public abstract class SQqSdkBase {
    /**
     * Hands the activity result of a QQ screen to the SDK.
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Signs the user in with QQ; the outcome reaches the event handler.
     */
    public abstract void signIn(SActivityBase host);

    public abstract void logout(Context ctx);

    public abstract void setEventHandler(EventHandler eh);

    /**
     * Outcome of signIn.
     */
    public interface EventHandler {
        void onLoggedIn();

        void onError(String tag, String detail);
    }
}
