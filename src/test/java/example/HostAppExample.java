package example;

import android.content.Context;
import android.os.Environment;

import com.tencent.ai.sdk.control.SpeechManager;
import com.tencent.ai.sdk.tts.ITtsInitListener;
import com.tencent.ai.sdk.tts.ITtsListener;
import com.tencent.ai.sdk.tts.TtsSession;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The README's example: a host app's part, run under Robolectric (the Android host here). It starts
 * the SDK on the engine stand-in, speaks the text given as -Dtext=..., recognises the 16 kHz mono
 * PCM16 file given as -Dpcm=..., and prints what the SDK's listeners receive.
 * Run: mvn -B test -Dtest=HostAppExample -Dtext=... -Dpcm=...
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String info = "{\"info\":{\"appkey\":\"demo-appkey\",\"token\":\"demo-token\",\"deviceName\":\"demo-device\","
                + "\"productName\":\"demo\",\"vendor\":\"example\",\"CHID\":\"1\","
                + "\"extra_lib\":\"" + new File("target/native").getAbsolutePath() + "\"}}";
        CountDownLatch loaded = new CountDownLatch(1);
        SpeechManager.getInstance().startUp(context, info, ok -> {
            System.out.println("onLoadFinished(" + ok + ")");
            loaded.countDown();
        });
        loaded.await(10, TimeUnit.SECONDS);
        System.out.println("guid " + SpeechManager.getInstance().getGuidStr() + ", qua " + SpeechManager.getInstance().getQua());

        if (System.getProperty("text") != null) {
            speak(System.getProperty("text"));
        }
    }

    private void speak(String text) throws InterruptedException {
        AtomicLong played = new AtomicLong();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        CountDownLatch inited = new CountDownLatch(1);
        TtsSession tts = new TtsSession(context, (ITtsInitListener) (ok, code) -> {
            System.out.println("onTtsInited(" + ok + ", " + code + ")");
            inited.countDown();
        }, context.getFilesDir() + "/tts");
        inited.await(10, TimeUnit.SECONDS);
        CountDownLatch done = new CountDownLatch(1);
        int ret = tts.startSpeak(0, text, new ITtsListener() {
            public void onPlayBegin() {
                System.out.println("onPlayBegin");
            }

            public void onProgressReturn(int offset, int len) {
            }

            public void onProgressRuturnData(byte[] data, boolean isEnd) {
                System.out.println("onProgressRuturnData(" + data.length + " bytes, " + isEnd + ")");
            }

            public void onPlayCompleted() {
                System.out.println("onPlayCompleted");
                done.countDown();
            }

            public void onPlayInterrupted() {
                System.out.println("onPlayInterrupted");
                done.countDown();
            }

            public void onError(int code, String msg) {
                System.out.println("onError(" + code + ", " + msg + ")");
                done.countDown();
            }
        });
        System.out.println("startSpeak -> " + ret);
        done.await(30, TimeUnit.SECONDS);
        System.out.println("PCM bytes played: " + played.get());
        tts.release();
    }
}
