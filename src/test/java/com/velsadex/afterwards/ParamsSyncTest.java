/*
 * Tests Params, which moves a settings snapshot between Configs and the signed-in account on a
 * local ApiServer. setUp starts the server and points the app at its port; signIn posts a sign-in
 * form and saves the returned id and token as SUserAcc, so later app calls act for that account.
 * The upload test sets Configs, calls Params.upload and reads the settings back through
 * SLogin.queryStatus, while the snapshot test feeds JSON strings straight to accParamsUpdated and
 * needs no server call.
 */
package com.velsadex.afterwards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.login.SLogin;
import com.velsadex.slib.utils.SHttpApi;
import com.velsadex.stubserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * Settings sync (Params) against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ParamsSyncTest {
    private Context mContext;
    private ApiServer mServer;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        mContext = RuntimeEnvironment.getApplication();
        Configs.load(mContext);
        // Built with port 0, and the port actually bound is read back with getPort for the app and
        // for signIn's URL.
        mServer = new ApiServer(0);
        mServer.start();
        TestSupport.useApiServer(mContext, mServer.getPort());
    }

    @After
    public void tearDown() {
        // Stopping the server after each test leaves no listener behind for the next one.
        mServer.stop();
    }

    /** Signs a QQ user in to the stand-in and stores the account it gives. */
    private void signIn() {
        final HashMap<String, String> form = new HashMap<>();
        form.put("type", "qq");
        form.put("siid", "union-1");
        form.put("sitoken", "qq-token");
        // A one-element array lets the anonymous callback, which can only capture effectively
        // final locals, hand the response back; waitFor then polls until it is set, and onError
        // fails the test.
        final Object[] data = {null};
        new SHttpApi("http://127.0.0.1:" + mServer.getPort() + "/").post("users/signin", form,
                new SHttpApi.Callback() {
                    @Override
                    public void onDone(SHttpApi.Resp resp) {
                        data[0] = resp.data;
                    }

                    @Override
                    public void onError(int err, String msg) {
                        fail("sign-in " + err + " " + msg);
                    }

                    @Override
                    public Class<?> getParseClass() {
                        return null;
                    }
                });
        TestSupport.waitFor(() -> data[0] != null);
        // The response data is taken as a JSON string with a numeric id and a string token, which
        // are what SUserAcc needs to act for the account.
        final JsonObject account = JsonParser.parseString((String) data[0]).getAsJsonObject();
        final SUserAcc acc = new SUserAcc();
        acc.id = account.get("id").getAsLong();
        acc.token = account.get("token").getAsString();
        acc.save();
    }

    /** The params the server holds for the account, read with the app's status query. */
    private String serverParams() {
        final String[] params = {null};
        // Repeats queryStatus for up to 10 seconds until a non-null params string arrives; each
        // round waits for its callback, and a null answer starts another query.
        final long end = System.currentTimeMillis() + 10000;
        while (params[0] == null && System.currentTimeMillis() < end) {
            final boolean[] answered = {false};
            SLogin.queryStatus(mContext, json -> {
                params[0] = json;
                answered[0] = true;
            });
            TestSupport.waitFor(() -> answered[0]);
        }
        return params[0];
    }

    @Test
    public void uploadLeavesTheSettingsOnTheServerForTheAccount() {
        signIn();
        Configs.setSortMethod(SortType.SORT_BY_CREATE_TIME_ASC);
        Configs.setCardStyle(2);
        Configs.setGuideOn(false);
        Configs.setNotificationWindowOn(true);

        Params.upload(mContext);

        final String held = serverParams();
        assertNotNull(held);
        final Params params = new Params(held);
        assertEquals(SortType.SORT_BY_CREATE_TIME_ASC, params.sortMethod);
        assertEquals(2, params.cardStyle);
        assertFalse(params.isGuideOn);
        assertTrue(params.isNotificationWindowOn);
        // upload stamps the snapshot with a positive timestamp that is also stored as the last
        // sync time.
        assertTrue(params.timestamp > 0);
        assertEquals(Configs.getParamsLastSyncTimestamp(), params.timestamp);
    }

    /**
     * Builds a snapshot JSON with the given timestamp, version and sort, plus fixed values:
     * cardStyle 1, guide off, lastNotifyDepoch 5 and the window on.
     */
    private static String snapshot(int timestamp, String version, int sortMethod) {
        return "{\"timestamp\":" + timestamp + ",\"version\":\"" + version + "\",\"sortMethod\":"
                + sortMethod + ",\"cardStyle\":1,\"isGuideOn\":false,\"lastNotifyDepoch\":5,"
                + "\"isNotificationWindowOn\":true}";
    }

    /** Params compares the snapshot's timestamp with the last sync's; the version is not compared. */
    @Test
    public void accParamsUpdatedAppliesOnlyASnapshotNewerThanTheLastSync() {
        // With the last sync at 1000, a snapshot at 1000 (equal) or 999 (older) is ignored, so the
        // sort stays SORT_BY_DEPOCH_ASC and the stored time stays 1000.
        Configs.setParamsLastSyncTimestamp(1000);

        Params.accParamsUpdated(null, snapshot(1000, "9.0", SortType.SORT_BY_TITLE_DESC));
        Params.accParamsUpdated(null, snapshot(999, "9.0", SortType.SORT_BY_TITLE_DESC));
        assertEquals(SortType.SORT_BY_DEPOCH_ASC, Configs.getSortMethod());
        assertEquals(1000, Configs.getParamsLastSyncTimestamp());

        // 1001 is newer, so every field is copied into Configs despite its lower version, and the
        // last sync becomes 1001.
        Params.accParamsUpdated(null, snapshot(1001, "0.1", SortType.SORT_BY_TITLE_ASC));
        assertEquals(SortType.SORT_BY_TITLE_ASC, Configs.getSortMethod());
        assertEquals(1, Configs.getCardStyle());
        assertFalse(Configs.isGuideOn());
        assertEquals(5, Configs.getLastNotifyDepoch());
        assertTrue(Configs.isNotificationWindowOn());
        assertEquals(1001, Configs.getParamsLastSyncTimestamp());

        // Now 1000 is older than the stored 1001, so even with a higher version this snapshot
        // changes nothing.
        Params.accParamsUpdated(null, snapshot(1000, "9.9", SortType.SORT_BY_TITLE_DESC));
        assertEquals(SortType.SORT_BY_TITLE_ASC, Configs.getSortMethod());
    }
}
