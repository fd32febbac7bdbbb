/*
 * Runs the static TrvSession end to end: start the SDK, install a listener, init, set a keyword,
 * feed speech until it wakes, then feed a second round until a semantic result arrives. Each
 * listener method turns its callback into a short text event in the shared events list. first()
 * blocks until an event of the asked kind exists, so the assertions compare strings rather than
 * raw callback arguments. The test keeps a fixed order: init is reported before keywords are set,
 * and the keyword reply comes back before any audio is fed.
 */
package com.tencent.ai.sdk.trv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.ai.sdk.SdkTestSupport;
import com.tencent.ai.sdk.tr.TrParameters;
import com.tencent.ai.sdk.tr.TrSession;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Recognition plus keyword wake-up: a host's TrvSession over TrSession and TvwSession. */
@RunWith(RobolectricTestRunner.class)
public class TrvSessionTest {

    /**
     * A copy-on-write list lets first() stream over the events while callbacks append to it,
     * without a concurrent-modification error.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    private String first(String kind) throws InterruptedException {
        // Polls through SdkTestSupport.await until some event starts with the kind, for example
        // "wakeup".
        SdkTestSupport.await(kind, () -> events.stream().anyMatch(e -> e.startsWith(kind)));
        // Returns the earliest matching event, so calling first twice with one kind gives the same
        // string both times, as the assertion below does for "wakeup".
        return events.stream().filter(e -> e.startsWith(kind)).findFirst().get();
    }

    /** TrvSession has no release: close the TrSession it runs on, as the other line-A tests do. */
    @After
    public void tearDown() {
        TrSession.getInstance(RuntimeEnvironment.getApplication(), new TrParameters()).release();
    }

    /** Feeds the PCM as a microphone would: 20 ms at a time, in real time. */
    static void mic(byte[] pcm, Consumer<byte[]> feed) throws InterruptedException {
        // Steps 640 bytes at a time, which the doc comment makes 20 ms. Math.min shortens the last
        // chunk when the length is not a multiple of 640.
        for (int at = 0; at < pcm.length; at += 640) {
            // copyOfRange gives each chunk its own array, so the callee never shares a buffer with
            // the next chunk.
            feed.accept(Arrays.copyOfRange(pcm, at, Math.min(pcm.length, at + 640)));
            Thread.sleep(20);
        }
    }

    @Test
    public void initedThenWakesOnAKeywordThenRecognises() throws Exception {
        // startUp must succeed before TrvSession.init.
        assertTrue(SdkTestSupport.startUp(SdkTestSupport.INFO));
        // One temp directory serves as both resource paths given to init.
        String res = Files.createTempDirectory("trv").toString();
        TrvSession.setListener(new ITrvListener() {
            @Override
            public void onTrvInited(boolean isSuccess, int errorCode) {
                events.add("inited " + isSuccess);
            }

            @Override
            public void onTrvSemanticMsgProc(long uMsg, long id, String data, Object extraMsg) {
                events.add("semantic " + uMsg + " " + id + " " + data);
            }

            @Override
            public void onTrvWakeup(int nMvwScene, int nMvwId, int nMvwScore, String szMvwWord) {
                events.add("wakeup " + nMvwScene + " " + nMvwId + " " + szMvwWord);
            }

            @Override
            public void onTrvSetKeywordCallback(long nErr, String szInfo) {
                events.add("keywords " + nErr);
            }
        });
        // A return of 0 only means the call was accepted. The real outcome arrives through
        // onTrvInited and is checked on the next line.
        assertEquals(0, TrvSession.init(RuntimeEnvironment.getApplication(), res, res));
        assertEquals("inited true", first("inited"));
        // Sets keyword id 21 on scene 1. Its reply comes back through onTrvSetKeywordCallback, and
        // the test expects nErr 20000.
        assertEquals(0, TrvSession.setTvwCovertKeyWords(1, "{\"Keywords\":[{\"KeyWordId\":21,\"KeyWord\":\"播放音乐\"}]}"));
        assertEquals("keywords 20000", first("keywords"));

        byte[] pcm = SdkTestSupport.speech(800);
        assertEquals(0, TrvSession.start(0));
        // In this round the same chunk goes to both channels.
        mic(pcm, chunk -> TrvSession.appendData(chunk, chunk.length, chunk, chunk.length));
        // Expects scene 1, the id 21 set above, and a word string that starts with that keyword's
        // JSON.
        assertTrue(first("wakeup"), first("wakeup").startsWith("wakeup 1 21 {\"KeyWordId\":21,\"KeyWord\":\"播放音乐\""));

        // the next round: a second of silence ends the speech; nothing on the keyword channel
        byte[] utterance = Arrays.copyOf(pcm, pcm.length + 32000);
        // Arrays.copyOf pads with zeros. The extra 32000 bytes make 50 chunks of 640, which is one
        // second at the mic pace.
        assertEquals(0, TrvSession.start(0));
        // The keyword channel now gets zero-filled arrays of the same length as each speech chunk.
        mic(utterance, chunk -> TrvSession.appendData(chunk, chunk.length, new byte[chunk.length], chunk.length));
        String semantic = first("semantic");
        // Expects uMsg 20009, id 2000 and data that begins with an rc of 0.
        assertTrue(semantic, semantic.startsWith("semantic 20009 2000 {\"rc\":0"));
        assertEquals(0, TrvSession.stop());
    }
}
