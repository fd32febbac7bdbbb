/*
 * Runs the speech SDK end to end under Robolectric. run() starts SpeechManager with a JSON info
 * string and waits for its load callback, then calls speak() if the text system property is set
 * and recognise() if the pcm property is set, in that order. Each phase blocks on CountDownLatches
 * that the SDK's listeners count down, and prints every callback it gets. recognise() pumps
 * Robolectric's main looper by hand so that work posted there is delivered while the test thread
 * is busy.
 */
package example;

import android.content.Context;
import android.os.Environment;

import com.tencent.ai.sdk.control.SpeechManager;
import com.tencent.ai.sdk.tr.ITrListener;
import com.tencent.ai.sdk.tr.TrParameters;
import com.tencent.ai.sdk.tr.TrSession;
import com.tencent.ai.sdk.tts.ITtsInitListener;
import com.tencent.ai.sdk.tts.ITtsListener;
import com.tencent.ai.sdk.tts.TtsSession;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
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

    /**
     * Robolectric's application context, used for every SDK call in this test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // From here on, Robolectric reports external storage as mounted to any code that checks
        // it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // extra_lib is made absolute against the working directory, so target/native must exist
        // relative to where the test is launched.
        String info = "{\"info\":{\"appkey\":\"demo-appkey\",\"token\":\"demo-token\",\"deviceName\":\"demo-device\","
                + "\"productName\":\"demo\",\"vendor\":\"example\",\"CHID\":\"1\","
                + "\"extra_lib\":\"" + new File("target/native").getAbsolutePath() + "\"}}";
        CountDownLatch loaded = new CountDownLatch(1);
        // The latch is counted down whether ok is true or false, so a failed load still lets the
        // test go on.
        SpeechManager.getInstance().startUp(context, info, ok -> {
            System.out.println("onLoadFinished(" + ok + ")");
            loaded.countDown();
        });
        // The await result is ignored: after 10 seconds the test continues even if onLoadFinished
        // never came.
        loaded.await(10, TimeUnit.SECONDS);
        System.out.println("guid " + SpeechManager.getInstance().getGuidStr() + ", qua " + SpeechManager.getInstance().getQua());

        // With neither property set, only startup and the guid/qua printout run.
        if (System.getProperty("text") != null) {
            speak(System.getProperty("text"));
        }
        if (System.getProperty("pcm") != null) {
            recognise(new File(System.getProperty("pcm")));
        }
    }

    private void recognise(File pcmFile) throws Exception {
        CountDownLatch inited = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        TrSession session = TrSession.getInstance(context, new TrParameters());
        session.init(new ITrListener() {
            public void onTrInited(boolean ok, int err) {
                System.out.println("onTrInited(" + ok + ", " + err + ")");
                inited.countDown();
            }

            // Intermediate voice messages don't count down done; only a semantic result or either
            // error callback ends the wait below.
            public void onTrVoiceMsgProc(long msg, long arg, String text, Object extra) {
                System.out.println("onTrVoiceMsgProc(" + msg + ", " + arg + ", " + text + ")");
            }

            public void onTrSemanticMsgProc(long msg, long arg, int cmd, String text, Object extra) {
                System.out.println("onTrSemanticMsgProc(" + msg + ", " + arg + ", " + cmd + ", " + text + ")");
                done.countDown();
            }

            public void onTrVoiceErrMsgProc(long msg, long arg, String text, Object extra) {
                System.out.println("onTrVoiceErrMsgProc(" + msg + ", " + arg + ", " + text + ")");
                done.countDown();
            }

            public void onTrSemanticErrMsgProc(long msg, long arg, int cmd, String text, Object extra) {
                System.out.println("onTrSemanticErrMsgProc(" + msg + ", " + arg + ", " + cmd + ", " + text + ")");
                done.countDown();
            }
        });
        inited.await(10, TimeUnit.SECONDS);
        // The return code of start is printed but not checked, so audio is fed even if start
        // failed.
        System.out.println("start -> " + session.start(TrSession.ISS_TR_MODE_CLOUD_REC, false, null, true));
        // Fed as a microphone would: 20 ms frames in real time. Volumes are posted to the main looper.
        byte[] pcm = Files.readAllBytes(pcmFile.toPath());
        // 640 bytes is 20 ms of 16 kHz mono PCM16 (16000 × 2 × 0.02); a 1000-byte file gives
        // frames of 640 and 360 bytes, since the last frame is cut at the end.
        for (int at = 0; at < pcm.length; at += 640) {
            byte[] frame = Arrays.copyOfRange(pcm, at, Math.min(at + 640, pcm.length));
            session.appendAudioData(frame, frame.length);
            Thread.sleep(20);
            // Runs tasks posted to the main looper during this frame; without it they would stay
            // queued.
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        System.out.println("endAudioData -> " + session.endAudioData());
        // Polls at most 500 times at 20 ms (about 10 s) and stops as soon as a final callback has
        // counted done down.
        for (int i = 0; i < 500 && done.getCount() > 0; i++) {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Released whether a result arrived or the wait ran out.
        session.release();
    }

    private void speak(String text) throws InterruptedException {
        AtomicLong played = new AtomicLong();
        // Adds up the bytes that Robolectric's AudioTrack shadow receives, showing how much
        // synthesized audio actually reached playback.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        CountDownLatch inited = new CountDownLatch(1);
        // The cast gives the lambda its listener type; the third argument is a tts directory under
        // the app's files dir.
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
        // Waits up to 30 s for completion, interruption or error; a timeout is not reported.
        done.await(30, TimeUnit.SECONDS);
        System.out.println("PCM bytes played: " + played.get());
        tts.release();
    }
}
