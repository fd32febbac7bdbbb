/*
 * Tests one-shot flows, where a wake word and the request follow each other in one audio stream,
 * through two session types. OneShotSession takes a bundle of listeners and reports wake-up,
 * recognition, errors and, in full mode, the answer's speech. OneshotSession is started once per
 * round with an id string and a listener. Host turns every callback into one text line, so tests
 * can wait for a prefix and compare positions. Audio is built by joining speech and silence clips,
 * and each test starts the SDK afresh.
 */
package com.tencent.ai.sdk.oneshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.ai.sdk.SdkTestSupport;
import com.tencent.ai.sdk.atw.IAtwListener;
import com.tencent.ai.sdk.atw.WakeupError;
import com.tencent.ai.sdk.atw.WakeupRsp;
import com.tencent.ai.sdk.control.SpeechManager;
import com.tencent.ai.sdk.tr.ITrListener;
import com.tencent.ai.sdk.tr.TrParameters;
import com.tencent.ai.sdk.tr.TrSession;
import com.tencent.ai.sdk.tts.ITtsListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One-shot (wake-up, then the request) through 003's OneshotSession and 004's OneShotSession. */
@RunWith(RobolectricTestRunner.class)
public class OneShotTest {

    /**
     * WAKE is 300+400+300 ms (32000 bytes) and REQUEST is 300+900+300 ms (48000 bytes) of 16 kHz
     * PCM16.
     */
    private static final byte[] WAKE = SdkTestSupport.speech(400);
    private static final byte[] REQUEST = SdkTestSupport.speech(900);
    /**
     * 16000 bytes of zeros is 8000 samples, which is 500 ms of trailing silence.
     */
    private static final byte[] SILENCE = new byte[16000];

    /** A host's listeners: each event becomes one line. */
    static class Host implements IOneShotListener, IAtwListener, ITrListener {
        final List<String> got = new ArrayList<>();

        synchronized void add(String line) {
            got.add(line);
        }

        /**
         * Returns the first line with the prefix, or -1, so await and the ordering checks always
         * use the earliest event of each kind.
         */
        synchronized int index(String prefix) {
            for (int i = 0; i < got.size(); i++) {
                if (got.get(i).startsWith(prefix)) return i;
            }
            return -1;
        }

        synchronized long count(String prefix) {
            return got.stream().filter(l -> l.startsWith(prefix)).count();
        }

        /**
         * Polls without holding the lock, then returns the rest of the first matching line, for
         * example "true 0" from "inited true 0".
         */
        String await(String prefix) throws InterruptedException {
            SdkTestSupport.await(prefix, () -> index(prefix) >= 0);
            synchronized (this) {
                return got.get(index(prefix)).substring(prefix.length());
            }
        }

        public void onOneShotInited(boolean ok, int err) { add("inited " + ok + " " + err); }
        public void onAtwInited(boolean ok, int err) { }
        public void onAtwWakeup(WakeupRsp rsp) { add("wakeup " + rsp.sText); }
        public void onAtwError(WakeupError e) { add("wakeup error " + e.errorCode); }
        public void onTrInited(boolean ok, int err) { }
        /**
         * Voice and semantic messages become "<msgType> <text>". Errors become "error <msgType>
         * <code>", with the command appended for semantic errors. The tests match on these
         * prefixes.
         */
        public void onTrVoiceMsgProc(long msg, long w, String text, Object extra) { add(msg + " " + text); }
        public void onTrSemanticMsgProc(long msg, long w, int cmd, String json, Object extra) { add(msg + " " + json); }
        public void onTrVoiceErrMsgProc(long msg, long code, String text, Object extra) { add("error " + msg + " " + code); }
        public void onTrSemanticErrMsgProc(long msg, long code, int cmd, String json, Object extra) {
            add("error " + msg + " " + code + " " + cmd);
        }
    }

    /**
     * Joins the clips in order into one buffer, so a single append carries the wake word, the
     * request and the silence.
     */
    private static byte[] pcm(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    private static TrParameters params() {
        TrParameters params = new TrParameters();
        params.setOnlineVoiceResDir("/sdcard/res", false);
        params.setWakeupResDir("/sdcard/res", false);
        return params;
    }

    /** The recognised text, then the semantic JSON built from that text. */
    private static void assertResult(Host host) throws Exception {
        // The line prefixed 20009 holds JSON whose text field must equal the text of the 20012
        // line, and that line must arrive exactly once.
        JSONObject semantic = new JSONObject(host.await("20009 "));
        String text = host.await("20012 ");
        assertNotEquals("", text);
        assertEquals(text, semantic.getString("text"));
        assertEquals(1, host.count("20012 "));
    }

    /** The answer's speech: the PCM bytes of each round, a round ending with isEnd true. */
    static class Speech implements ITtsListener {
        final List<Integer> rounds = new ArrayList<>();
        private int bytes;

        /**
         * Adds up bytes across calls and closes a round at isEnd, storing that round's total and
         * restarting from zero.
         */
        public synchronized void onProgressRuturnData(byte[] data, boolean isEnd) {
            bytes += data.length;
            if (isEnd) {
                rounds.add(bytes);
                bytes = 0;
            }
        }

        synchronized int rounds() { return rounds.size(); }
        public void onPlayBegin() { }
        public void onProgressReturn(int offset, int len) { }
        public void onPlayCompleted() { }
        public void onPlayInterrupted() { }
        public void onError(int code, String msg) { }
    }

    private static OneShotSession openOneShot(Host host) throws Exception {
        return openOneShot(host, null);
    }

    /**
     * Starts the SDK again and returns only after onOneShotInited has reported success with code
     * 0.
     */
    private static OneShotSession openOneShot(Host host, ITtsListener speech) throws Exception {
        assertTrue(SdkTestSupport.startUp(SdkTestSupport.INFO));
        OneShotListeners listeners = new OneShotListeners();
        listeners.setOneShotListener(host);
        listeners.setAtwListener(host);
        listeners.setTrListener(host);
        listeners.setTtsListener(speech);
        OneShotSession session = new OneShotSession(RuntimeEnvironment.getApplication(), params(), listeners);
        assertEquals("true 0", host.await("inited "));
        return session;
    }

    @Test
    public void oneShotSessionWakesUpThenRecognisesTheRequest() throws Exception {
        Host host = new Host();
        OneShotSession session = openOneShot(host);
        assertEquals(0, session.start());
        byte[] audio = pcm(WAKE, REQUEST, SILENCE);
        assertEquals(0, session.appendAudioData(audio, audio.length));
        assertResult(host);
        assertNotEquals("", host.await("wakeup "));
        // The wake-up line must come before the first 20000 line, and the first 20005 line before
        // the 20012 result.
        assertTrue(host.index("wakeup ") < host.index("20000 "));
        assertTrue(host.index("20005 ") < host.index("20012 "));
        session.release();
    }

    @Test
    public void oneShotSessionInFullModeSpeaksTheAnswer() throws Exception {
        Host host = new Host();
        Speech speech = new Speech();
        // Full mode is a global SpeechManager setting, so the finally block clears it for later
        // tests even when an assertion fails.
        SpeechManager.getInstance().setFullMode(true);
        try {
            OneShotSession session = openOneShot(host, speech);
            for (byte[] request : new byte[][] {REQUEST, SdkTestSupport.speech(1800)}) {
                session.start();
                byte[] audio = pcm(WAKE, request, SILENCE);
                session.appendAudioData(audio, audio.length);
                // The target is taken before waiting, so round one waits for 1 round and round two
                // for 2.
                int round = speech.rounds() + 1;
                SdkTestSupport.await("the answer's speech", () -> speech.rounds() == round);
            }
            // The 1800 ms request must give more speech bytes than the 900 ms one.
            assertTrue(speech.rounds.toString(), speech.rounds.get(0) > 0 && speech.rounds.get(1) > speech.rounds.get(0));
            session.release();
        } finally {
            SpeechManager.getInstance().setFullMode(false);
        }
    }

    @Test
    public void oneShotSessionCancelDropsTheRequestAndStopGivesWhatWasHeard() throws Exception {
        Host host = new Host();
        OneShotSession session = openOneShot(host);
        byte[] audio = pcm(WAKE, REQUEST);
        session.start();
        session.appendAudioData(audio, audio.length);
        // The first request is cancelled and then followed by silence. Because assertResult
        // expects exactly one 20012 line, only the second round, ended by stopOnlineVoice2Text,
        // may yield text.
        assertEquals(0, session.cancelOnlineVoice2Text());
        session.appendAudioData(SILENCE, SILENCE.length);
        session.start();
        session.appendAudioData(audio, audio.length);
        assertEquals(0, session.stopOnlineVoice2Text());
        assertResult(host);
        session.release();
    }

    @Test
    public void oneShotSessionReportsNoSpeechAndAnEmptyRequest() throws Exception {
        Host host = new Host();
        OneShotSession session = openOneShot(host);
        SpeechManager.getInstance().setSilenceTimeout(6000);
        // 6500*32 bytes is 6500 ms of zeros at 32 bytes per ms, which is longer than the 6000 ms
        // silence timeout just set.
        byte[] audio = pcm(WAKE, new byte[6500 * 32]);
        session.start();
        session.appendAudioData(audio, audio.length);
        host.await("error 20006 6009");

        session.start();
        // Only the wake word is sent and then an explicit stop, so the request is empty and the
        // result line carries empty text.
        session.appendAudioData(WAKE, WAKE.length);
        session.stopOnlineVoice2Text();
        host.await("error 20008 9 2000");
        assertEquals("", host.await("20012 "));
        session.release();
    }

    private static OneshotSession openOneshot() throws Exception {
        assertTrue(SdkTestSupport.startUp(SdkTestSupport.INFO));
        OneshotSession session = new OneshotSession(RuntimeEnvironment.getApplication(), params());
        // Construction gives no callback here, so readiness is polled through valid().
        SdkTestSupport.await("one-shot ready", session::valid);
        return session;
    }

    private static void close() {
        // Releases the TrSession instance that getInstance returns for the same parameters.
        TrSession.getInstance(RuntimeEnvironment.getApplication(), params()).release();
    }

    @Test
    public void oneshotSessionRecognisesEachRequestAfterTheWakeUp() throws Exception {
        Host host = new Host();
        OneshotSession session = openOneshot();
        // Each round gets its own id string, numbered 1, 2 or 3 before the first separator.
        assertEquals(0, session.start("1&&oneshot&&0", TrSession.ISS_TR_PARAM_VOICE_TYPE_RSP_VOICE, host));
        assertEquals(0, session.appendVoice(pcm(WAKE, REQUEST, SILENCE)));
        assertResult(host);
        // The first 20015 line must come before the first 20005 line, 20013 lines must appear, and
        // there must be exactly one 20007 line per round.
        assertTrue(host.index("20015 ") < host.index("20005 "));
        long partials = host.count("20013 ");
        assertTrue(partials > 0 && host.count("20007 ") == 1);

        // A later round in the same session gets its partial texts and speech end too.
        session.start("2&&oneshot&&0", TrSession.ISS_TR_PARAM_VOICE_TYPE_RSP_VOICE, host);
        session.appendVoice(pcm(WAKE, REQUEST, SILENCE));
        // Counts are used rather than index, because index only finds the first round's lines.
        SdkTestSupport.await("the second result", () -> host.count("20012 ") == 2);
        assertTrue(host.count("20013 ") > partials);
        assertEquals(2, host.count("20007 "));
        close();
    }

    @Test
    public void oneshotSessionCancelAndStopEndTheRequest() throws Exception {
        Host host = new Host();
        OneshotSession session = openOneshot();
        String type = TrSession.ISS_TR_PARAM_VOICE_TYPE_RSP_VOICE;
        // Round one is cancelled and round two is stopped, each followed by silence before the
        // next start.
        session.start("1&&oneshot&&0", type, host);
        session.appendVoice(pcm(WAKE, REQUEST));
        assertEquals(0, session.cancel());
        session.appendVoice(SILENCE);
        session.start("2&&oneshot&&0", type, host);
        session.appendVoice(pcm(WAKE, REQUEST));
        assertEquals(0, session.stop());
        session.appendVoice(SILENCE);
        session.start("3&&oneshot&&0", type, host);
        session.appendVoice(pcm(WAKE, REQUEST, SILENCE));
        assertResult(host);
        close();
    }

    @Test
    public void oneshotSessionReportsNoSpeechAfterTheWakeUp() throws Exception {
        Host host = new Host();
        OneshotSession session = openOneshot();
        SpeechManager.getInstance().setSilenceTimeout(6000);
        session.start("1&&oneshot&&0", TrSession.ISS_TR_PARAM_VOICE_TYPE_RSP_VOICE, host);
        // 6500 ms of zeros after the wake word, beyond the 6000 ms timeout, must produce the error
        // line with codes 20006 and 6009.
        session.appendVoice(pcm(WAKE, new byte[6500 * 32]));
        host.await("error 20006 6009");
        close();
    }
}
