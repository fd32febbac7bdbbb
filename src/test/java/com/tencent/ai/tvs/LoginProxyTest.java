/*
 * Drives LoginProxy through WX and QQOpen login, token verification and token clearing, under
 * Robolectric with LoginApplication. setUp resets the LoginProxy and LoginWupManager singletons by
 * reflection and builds a fresh Activity and proxy. The listener records each call as "ok" or
 * "err" plus the request type or code. An auth round trip is simulated by taking the intent the
 * proxy started and handing it back through handleWxIntent or handleQQOpenIntent. expect() then
 * runs the main looper until the listener calls arrive and compares their exact list.
 */
package com.tencent.ai.tvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.tencent.ai.tvs.env.ELoginPlatform;
import com.tencent.ai.tvs.info.QQOpenInfoManager;
import com.tencent.ai.tvs.info.WxInfoManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import qrom.component.wup.QRomWupReqExtraData;
import qrom.component.wup.QRomWupRspExtraData;

@RunWith(RobolectricTestRunner.class)
@Config(application = LoginApplication.class)
public class LoginProxyTest {

    private final List<String> events = new CopyOnWriteArrayList<String>();
    private Application app;
    private Activity activity;
    private LoginProxy proxy;

    @Before
    public void setUp() throws Exception {
        // Each test has its own application: start from fresh singletons, as a new process would.
        for (Class<?> c : new Class<?>[] {LoginProxy.class, LoginWupManager.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so it can start activities
        // for results.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // "wxapp" and "qqapp" show up again later as the app ids in client ids.
        proxy = LoginProxy.getInstance("wxapp", "qqapp");
        proxy.setOwnActivity(activity);
        proxy.setAuthorizeListener(new AuthorizeListener() {
            @Override
            public void onSuccess(int reqType) {
                events.add("ok" + reqType);
            }

            @Override
            public void onError(int respCode) {
                events.add("err" + respCode);
            }
        });
    }

    private void waitUntil(BooleanSupplier done, long ms) throws InterruptedException {
        // Each pass runs the tasks queued on the main looper, then sleeps 10 ms so work on other
        // threads can post more.
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs anything posted after the final check. On timeout the method returns
        // quietly and leaves the verdict to the caller's assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the listener calls, then checks them and no more. */
    private void expect(String... calls) throws InterruptedException {
        // With no calls expected it waits only 300 ms, which still gives a stray call time to
        // show. Clearing afterwards means each expect sees only new calls.
        waitUntil(() -> events.size() >= calls.length, calls.length == 0 ? 300 : 5000);
        assertEquals(Arrays.asList(calls), events);
        events.clear();
    }

    private void loginWx() throws InterruptedException {
        // Each flow calls getInfoManager for its platform before requestLogin.
        proxy.getInfoManager(ELoginPlatform.WX);
        proxy.requestLogin(ELoginPlatform.WX, "p1", "d1", activity);
        // WeChat opens the app's WXEntryActivity, which hands its intent on.
        proxy.handleWxIntent(shadowOf(app).getNextStartedActivity());
        expect("ok0", "ok2");
    }

    @Test
    public void wxLoginStoresTokensAndGivesClientId() throws Exception {
        loginWx();
        WxInfoManager wx = WxInfoManager.getInstance();
        assertFalse(wx.tvsID.isEmpty());
        assertTrue(proxy.isTokenExist(ELoginPlatform.WX, app));
        // The expected client id is built from the platform, the app id, the stored openID,
        // accessToken, refreshToken and tvsID, "7200", and the two strings given to requestLogin.
        assertEquals(String.join(",", "WX", "wxapp", wx.openID, wx.accessToken, wx.refreshToken, wx.tvsID, "7200", "p1", "d1"),
                proxy.getClientId(ELoginPlatform.WX));

        proxy.clearToken(ELoginPlatform.WX, app);
        assertFalse(proxy.isTokenExist(ELoginPlatform.WX, app));
        proxy.requestLogin(ELoginPlatform.WX, "", "", activity);
        // After clearToken, a login with empty strings leaves the WX client id as "invalid
        // clientId".
        assertEquals("invalid clientId", proxy.getClientId(ELoginPlatform.WX));
    }

    @Test
    public void qqLoginThenTokenVerify() throws Exception {
        proxy.getInfoManager(ELoginPlatform.QQOpen);
        proxy.requestLogin(ELoginPlatform.QQOpen, "p2", "d2", activity);
        IntentForResult auth = shadowOf(activity).getNextStartedActivityForResult();
        // The captured requestCode and RESULT_OK carry the QQ reply back in.
        proxy.handleQQOpenIntent(auth.requestCode, Activity.RESULT_OK, auth.intent);
        expect("ok3");
        assertTrue(proxy.isTokenExist(ELoginPlatform.QQOpen, app));
        assertTrue(proxy.getClientId(ELoginPlatform.QQOpen).startsWith("QQOPEN,qqapp," + QQOpenInfoManager.getInstance().openID + ","));

        proxy.requestTokenVerify(ELoginPlatform.QQOpen, "p2", "d2");
        expect("ok4");
        // While the QQ session is valid a new login asks nothing.
        proxy.requestLogin(ELoginPlatform.QQOpen, "p2", "d2", activity);
        // No activity is started for a result this time.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        proxy.clearToken(ELoginPlatform.QQOpen, app);
        assertFalse(proxy.isTokenExist(ELoginPlatform.QQOpen, app));
        proxy.requestTokenVerify(ELoginPlatform.QQOpen, "p2", "d2");
        // After clearToken, the same verify fails with err4.
        expect("err4");
    }

    @Test
    public void wxTokenRefreshGivesNewTokenOrError() throws Exception {
        loginWx();
        String oldToken = WxInfoManager.getInstance().accessToken;
        proxy.requestTokenVerify(ELoginPlatform.WX, "p1", "d1");
        // A WX verify reports ok1 then ok2, and the access token changes.
        expect("ok1", "ok2");
        assertNotEquals(oldToken, WxInfoManager.getInstance().accessToken);

        proxy.clearToken(ELoginPlatform.WX, app);
        proxy.requestTokenVerify(ELoginPlatform.WX, "p1", "d1");
        expect("err1");
    }

    @Test
    public void refusedOrCancelledAuthGivesNoCallAndRefusedCodeGivesError() throws Exception {
        proxy.getInfoManager(ELoginPlatform.WX);
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = -4; // the user said no in WeChat
        // A reply with errCode -4 produces no listener call, so the only event expected below
        // comes from the code "used-code".
        proxy.onResp(denied);
        SendAuth.Resp stale = new SendAuth.Resp();
        stale.code = "used-code";
        proxy.onResp(stale);
        expect("err0");

        proxy.getInfoManager(ELoginPlatform.QQOpen);
        proxy.requestLogin(ELoginPlatform.QQOpen, "p2", "d2", activity);
        // A cancelled QQ auth produces no call, and expect() with no arguments waits 300 ms to
        // confirm it.
        proxy.handleQQOpenIntent(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);
        expect();
    }

    @Test
    public void aRequestThatFailsOnTheWayGivesTheListenerAnError() throws Exception {
        LoginWupManager wup = LoginWupManager.getInstance();
        // As the transport reports a WX auth and a QQ QBId request that got no reply.
        wup.onReceiveError(0, 1, 105, new QRomWupReqExtraData(), new QRomWupRspExtraData(), null, -1, "timeout");
        wup.onReceiveError(1, 1, 100, new QRomWupReqExtraData(), new QRomWupRspExtraData(), null, -1, "timeout");
        expect("err0", "err3");
    }

    @Test
    public void wupManagerRetrieveQBIdIsDecodedIntoTheManager() throws Exception {
        loginWx();
        WxInfoManager wx = WxInfoManager.getInstance();
        String tvsId = wx.tvsID;
        // Both fields are cleared so the retrieve must fill them again. The wait ends when
        // idCenterCode changes from 0.
        wx.tvsID = null;
        wx.idCenterCode = 0;
        LoginWupManager.getInstance().requestRetrieveQBId(ELoginPlatform.WX);
        waitUntil(() -> wx.idCenterCode != 0, 5000);
        assertEquals(200, wx.idCenterCode);
        // The tvsID obtained by the retrieve equals the one saved from the login.
        assertEquals(tvsId, wx.tvsID);
    }
}
