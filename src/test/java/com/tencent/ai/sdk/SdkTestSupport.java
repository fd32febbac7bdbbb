package com.tencent.ai.sdk;

import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Looper;

import com.tencent.ai.sdk.control.SpeechManager;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

/** What a host app does before using the SDK, and ways to wait for its callbacks. */
public final class SdkTestSupport {

    /**
     * extra_lib is made absolute from the test's working directory, pointing at target/native.
     */
    public static final String INFO = "{\"info\":{\"appkey\":\"test-appkey\",\"token\":\"test-token\","
            + "\"deviceName\":\"robo\",\"productName\":\"demo\",\"vendor\":\"tester\",\"CHID\":\"chan7\","
            + "\"extra_lib\":\"" + new File("target/native").getAbsolutePath() + "\"}}";

    private SdkTestSupport() {
    }

    /** Starts the SDK on the engine stand-in and returns what onLoadFinished reported. */
    public static boolean startUp(String info) throws InterruptedException {
        // Storage is marked mounted first; setOfflineLogLevel returns 10103 while it is unmounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Any earlier start is torn down so each call begins from a fresh start-up.
        SpeechManager.getInstance().destory();
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicBoolean result = new AtomicBoolean();
        SpeechManager.getInstance().startUp(RuntimeEnvironment.getApplication(), info, ok -> {
            result.set(ok);
            done.countDown();
        });
        // Fails after 10 seconds without onLoadFinished instead of hanging.
        assertTrue("no onLoadFinished", done.await(10, TimeUnit.SECONDS));
        return result.get();
    }

    /** Waits until the condition holds, running the main looper meanwhile. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Callbacks posted to the main looper run only when it is idled, so polling alone
            // would never see them.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** 16 kHz mono PCM16: silence, a voiced stretch of the given length, silence. */
    public static byte[] speech(int speechMs) {
        // 16 samples per ms at 16 kHz. For 600 ms: 4800 + 9600 + 4800 = 19200 samples, 38400
        // bytes.
        int silence = 300 * 16;
        int voiced = speechMs * 16;
        byte[] pcm = new byte[(silence * 2 + voiced) * 2];
        for (int i = 0; i < voiced; i++) {
            double t = i / 16000.0;
            // A 220 Hz tone scaled by 0.6 ± 0.4 at 3 Hz, so the peak stays within 8000 and the
            // short cast cannot overflow.
            short v = (short) (8000 * Math.sin(2 * Math.PI * 220 * t) * (0.6 + 0.4 * Math.sin(2 * Math.PI * 3 * t)));
            int at = (silence + i) * 2;
            // Little-endian: low byte first, then the high byte.
            pcm[at] = (byte) v;
            pcm[at + 1] = (byte) (v >> 8);
        }
        return pcm;
    }
}
