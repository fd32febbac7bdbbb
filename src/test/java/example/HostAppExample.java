package example;

import com.tencent.ai.sdk.control.SpeechManager;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: a host app's part, run under Robolectric (the Android host here). It starts
 * the SDK on the engine stand-in and prints what the SDK's listeners receive.
 * Run: mvn -B test -Dtest=HostAppExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    @Test
    public void run() throws Exception {
        android.os.Environment.getExternalStorageDirectory().mkdirs();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        String info = "{\"info\":{\"appkey\":\"demo-appkey\",\"token\":\"demo-token\",\"deviceName\":\"demo-device\","
                + "\"productName\":\"demo\",\"vendor\":\"example\",\"CHID\":\"1\","
                + "\"extra_lib\":\"" + new File("target/native").getAbsolutePath() + "\"}}";
        CountDownLatch loaded = new CountDownLatch(1);
        SpeechManager.getInstance().startUp(RuntimeEnvironment.getApplication(), info, ok -> {
            System.out.println("onLoadFinished(" + ok + ")");
            loaded.countDown();
        });
        loaded.await(10, TimeUnit.SECONDS);
        System.out.println("guid " + SpeechManager.getInstance().getGuidStr() + ", qua " + SpeechManager.getInstance().getQua());
    }
}
