/*
 * Tests TVSQRCode against a local QRCodeServer stub, whose URL the class hands over through the
 * tvs.qrcode.server system property for all its tests. Both callback kinds put their result, "ok"
 * or the error code into one blocking queue. next() takes one item within 5 s, so every request is
 * followed by exactly one next() to keep replies in step. The tests read and set a code's state,
 * report scans, check the account info on a family code, and check the error codes.
 */
package com.tencent.ai.tvs.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.ai.tvs.core.common.QRCodeInfo;
import com.tencent.ai.tvs.core.common.QRCodeState;
import com.tencent.ai.tvs.core.common.TVSCallback;
import com.tencent.ai.tvs.core.common.TVSCallback1;
import com.tencent.ai.tvs.info.WxInfoManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.QRCodeServer;

@RunWith(RobolectricTestRunner.class)
public class TVSQRCodeTest {

    private static QRCodeServer server;
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new QRCodeServer();
        // Set before any test runs and cleared after the last one.
        System.setProperty("tvs.qrcode.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("tvs.qrcode.server");
        server.stop();
    }

    /**
     * onError adds a boxed Integer, so the error tests compare next() with int codes.
     */
    private <T> TVSCallback1<T> result1() {
        return new TVSCallback1<T>() {
            @Override
            public void onSuccess(T result) {
                results.add(result);
            }

            @Override
            public void onError(int code) {
                results.add(code);
            }
        };
    }

    private TVSCallback result() {
        return new TVSCallback() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onError(int code) {
                results.add(code);
            }
        };
    }

    private Object next() throws InterruptedException {
        // poll gives null after 5 s, which assertNotNull turns into a failure.
        Object result = results.poll(5, TimeUnit.SECONDS);
        assertNotNull(result);
        return result;
    }

    private QRCodeInfo info(TVSQRCode code) throws InterruptedException {
        // The explicit type argument makes the callback a TVSCallback1 of QRCodeInfo to match
        // getQRCodeInfo.
        code.getQRCodeInfo(this.<QRCodeInfo>result1());
        return (QRCodeInfo) next();
    }

    @Test
    public void codeStateIsReadAndSet() throws Exception {
        TVSQRCode code = TVSQRCode.newInstance("pA", "dA", QRCodeType.BIND);
        // A new code starts as NOT_SCANNED; after the set call succeeds it reads back as
        // SCANNED_AND_CONFIRMED.
        assertEquals(QRCodeState.NOT_SCANNED, info(code).qrCodeState);
        code.setQRCodeState(QRCodeState.SCANNED_AND_CONFIRMED, result());
        assertEquals("ok", next());
        assertEquals(QRCodeState.SCANNED_AND_CONFIRMED, info(code).qrCodeState);
    }

    @Test
    public void scanResultMarksTheCodeAndFamilyCodeCarriesTheAccount() throws Exception {
        TVSQRCode code = TVSQRCode.newInstance("pB", "dB", QRCodeType.BIND);
        // Both halves of this test fetch the code's info before reporting the scan.
        info(code);
        // productId and dsn in the URL match the code's "pB" and "dB". The scan result text must
        // contain "com.tencent.ai.dobby", and the code then reads back as SCANNED.
        TVSQRCode.queryQRScanResult("https://aiwx.html5.qq.com/qrcode/loginQR?productId=pB&dsn=dB", this.<String>result1());
        assertTrue(((String) next()).contains("com.tencent.ai.dobby"));
        assertEquals(QRCodeState.SCANNED, info(code).qrCodeState);

        WxInfoManager wx = WxInfoManager.getInstance();
        // These fields fill the account info that the family code reports after its scan.
        wx.appId = "wxapp";
        wx.openID = "OPENID1";
        wx.accessToken = "token";
        TVSQRCode family = TVSQRCode.newInstance("pB", "dB", QRCodeType.JOIN_RELATIONSHIP);
        info(family);
        TVSQRCode.queryQRScanResult("https://aiwx.sparta.html5.qq.com/qrcode/friendQR?productId=pB&dsn=dB", this.<String>result1());
        // The scan reply is taken only to keep the queue in step.
        next();
        QRCodeInfo scanned = info(family);
        assertEquals("WechatOpenId", scanned.accountInfo.acctType);
        assertEquals("wxapp", scanned.accountInfo.appId);
        assertEquals("OPENID1", scanned.accountInfo.openId);
        // Empties the token set above so it does not carry into later use of
        // WxInfoManager.getInstance().
        wx.accessToken = "";
    }

    @Test
    public void badUrlHttpErrorAndServerCodeAreReported() throws Exception {
        TVSQRCode.queryQRScanResult("https://example.com/qrcode/loginQR?productId=pC", this.<String>result1());
        // A URL with an unexpected host gives -233007.
        assertEquals(-233007, next());
        TVSQRCode.queryQRScanResult("https://aiwx.html5.qq.com/qrcode/loginQR?productId=never&dsn=asked", this.<String>result1());
        // A productId and dsn with no code behind them give -233008.
        assertEquals(-233008, next());
        TVSQRCode.newInstance("", "dC", QRCodeType.BIND).getQRCodeInfo(this.<QRCodeInfo>result1());
        // An empty first argument to newInstance gives -1.
        assertEquals(-1, next());
    }
}
