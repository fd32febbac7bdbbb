/*
 * Drives TrSession end to end under Robolectric. Each test builds a resource directory and
 * TrParameters, gets the session, calls init with a Calls recorder and waits for the init callback
 * before doing anything else. Listener callbacks arrive on other threads and are appended to
 * Calls. The test thread polls Calls through SdkTestSupport.await, then searches it by kind,
 * message number and the request's extra tag. Speech comes either from the test, which feeds
 * 640-byte frames to appendAudioData and then calls endAudioData, or from a shadowed AudioRecord
 * when the session records by itself. The static helpers are public so other test classes can
 * build the same setup.
 */
package com.tencent.ai.sdk.tr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.tencent.ai.sdk.SdkTestSupport;
import com.tencent.ai.sdk.control.SpeechManager;
import com.tencent.ai.sdk.record.VoiceRecord;
import com.tencent.ai.sdk.record.VoiceRecordListener;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.ToIntBiFunction;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

/** Line A: recognition, text understanding, media, dictionary and chat-bot through tr.TrSession. */
@RunWith(RobolectricTestRunner.class)
public class TrSessionTest {

    /** One listener call: kind (voice, sem, verr, serr), message, argument, command, text, extra. */
    public static final class Call {
        /**
         * Kind tag of the callback. For "init", msg holds the success flag as 1 or 0 and arg holds
         * the error code; the other kinds carry the callback's own message and argument.
         */
        public final String kind;
        public final long msg;
        public final long arg;
        public final int cmd;
        public final String text;
        public final Object extra;

        Call(String kind, long msg, long arg, int cmd, String text, Object extra) {
            this.kind = kind;
            this.msg = msg;
            this.arg = arg;
            this.cmd = cmd;
            this.text = text;
            this.extra = extra;
        }
    }

    /** Records what a host's listener receives (line B's TrSession takes the same listener). */
    public static final class Calls implements ITrListener {
        /**
         * Copy-on-write so listener threads can append while the test thread iterates in find and
         * count without a ConcurrentModificationException. Insertion order is kept, and recognised
         * relies on it for its index comparison.
         */
        public final List<Call> all = new CopyOnWriteArrayList<>();

        @Override
        public void onTrInited(boolean ok, int err) {
            all.add(new Call("init", ok ? 1 : 0, err, 0, "", null));
        }

        @Override
        public void onTrVoiceMsgProc(long msg, long arg, String text, Object extra) {
            all.add(new Call("voice", msg, arg, 0, text, extra));
        }

        @Override
        public void onTrSemanticMsgProc(long msg, long arg, int cmd, String text, Object extra) {
            all.add(new Call("sem", msg, arg, cmd, text, extra));
        }

        @Override
        public void onTrVoiceErrMsgProc(long msg, long arg, String text, Object extra) {
            all.add(new Call("verr", msg, arg, 0, text, extra));
        }

        @Override
        public void onTrSemanticErrMsgProc(long msg, long arg, int cmd, String text, Object extra) {
            all.add(new Call("serr", msg, arg, cmd, text, extra));
        }

        /**
         * Returns the earliest recorded call that matches kind and message. A null extra matches
         * any extra; otherwise equals must hold, so the same message from two requests is told
         * apart by its tag.
         */
        public Call find(String kind, long msg, Object extra) {
            for (Call c : all) {
                if (c.kind.equals(kind) && c.msg == msg && (extra == null || extra.equals(c.extra))) {
                    return c;
                }
            }
            return null;
        }

        /**
         * Matches on kind and message only, ignoring extra, so it counts across every request made
         * in the test.
         */
        public int count(String kind, long msg) {
            int n = 0;
            for (Call c : all) {
                n += c.kind.equals(kind) && c.msg == msg ? 1 : 0;
            }
            return n;
        }

        /**
         * Polls until a match exists, then searches again to return it. The second search finds
         * the same earliest match because calls are only ever appended.
         */
        public Call await(String kind, long msg, Object extra) throws InterruptedException {
            SdkTestSupport.await(kind + " " + msg + " " + extra, () -> find(kind, msg, extra) != null);
            return find(kind, msg, extra);
        }
    }

    private final Calls calls = new Calls();
    private TrSession session;

    /**
     * Clears the shadowed audio source so a later test's recorder does not read this test's fake
     * speech, then releases the session if the test created one.
     */
    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        if (session != null) {
            session.release();
        }
    }

    /**
     * Starts the SDK with the given info, takes the network away if asked, and lays out the
     * resources as a host ships them: vad/, mdl_vtt/graphs/general/ and data/releasedata/.
     */
    public static File resources(String info, boolean network) throws Exception {
        // Fails the test at once if the SDK does not start, since every later session call depends
        // on it.
        assertTrue(SdkTestSupport.startUp(info));
        if (!network) {
            Context app = RuntimeEnvironment.getApplication();
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        File res = Files.createTempDirectory("tr").toFile();
        // The three mkdirs calls are joined with &&, so the assertion fails if any directory could
        // not be made. A fresh temp directory on each call keeps tests from sharing files.
        assertTrue(new File(res, "mdl_vtt/graphs/general").mkdirs() && new File(res, "vad").mkdirs()
                && new File(res, "data/releasedata").mkdirs());
        return res;
    }

    /**
     * All four resource settings point at the one root returned by resources.
     */
    public static TrParameters params(File res) {
        TrParameters params = new TrParameters();
        params.setOnlineVoiceResDir(res.getPath(), false);
        params.setOfflineVoiceResDir(res.getPath(), false);
        params.setOfflineSemanticResDir(res.getPath(), false);
        params.setMixModeConfigDir(res.getPath());
        return params;
    }

    private void open(boolean network) throws Exception {
        // getInstance gets freshly built parameters each time. init then runs asynchronously and
        // reports through calls.
        session = TrSession.getInstance(RuntimeEnvironment.getApplication(), params(resources(SdkTestSupport.INFO, network)));
        session.init(calls);
        // Waits for an init call whose msg is 1 (success) and requires its error code to be 0. A
        // failed init would record msg 0, so this wait would time out instead.
        assertEquals(0, calls.await("init", 1, null).arg);
    }

    /** Feeds PCM in 20 ms frames as a capture loop would, waiting until the engine took each one. */
    public static void feed(byte[] pcm, Calls calls, ToIntBiFunction<byte[], Integer> append) throws InterruptedException {
        // 640 bytes per 20 ms frame is 32 bytes per millisecond. A trailing partial frame is
        // dropped: 1000 bytes give a single frame.
        int frames = pcm.length / 640;
        for (int i = 0; i < frames; i++) {
            // Spaces the frames out like a live capture loop instead of handing them over all at
            // once.
            Thread.sleep(5);
            assertEquals(0, append.applyAsInt(Arrays.copyOfRange(pcm, i * 640, i * 640 + 640), 640));
        }
        // Each accepted frame is expected to produce one voice message 20003, so feeding is done
        // only when that count equals the number of frames.
        SdkTestSupport.await("a volume per frame", () -> calls.count("voice", 20003) == frames);
    }

    /** Recognises speech in the given mode and returns the semantic result. */
    private Call recognise(int mode, boolean network, int semanticCmd) throws Exception {
        open(network);
        // The request id "req" plus the mode becomes the extra of this recognition's messages,
        // which is how recognised picks them out. The network flag goes to start as well as to
        // resources.
        assertEquals(0, session.start(mode, false, "req" + mode, network));
        feed(SdkTestSupport.speech(1200), calls, session::appendAudioData);
        // Marks the end of the fed audio before any result is awaited.
        session.endAudioData();
        return recognised(calls, "req" + mode, semanticCmd);
    }

    /** Checks the voice messages of a recognition and returns its semantic result, which is about the text. */
    public static Call recognised(Calls calls, Object extra, int semanticCmd) throws Exception {
        // Only the semantic result is awaited. The voice checks after it use find without waiting,
        // so they require those messages to have arrived before the semantic result.
        Call sem = calls.await("sem", 20009, extra);
        Call text = calls.find("voice", 20012, extra);
        assertTrue(calls.find("voice", 20005, null) != null && calls.find("voice", 20007, null) != null);
        // Message 20005 must sit earlier in the list than the final text 20012, using the
        // insertion order of the list.
        assertTrue(calls.all.indexOf(calls.find("voice", 20005, null)) < calls.all.indexOf(text));
        // The final text 20012 must begin with the text of message 20013 for the same request. For
        // example, a 20013 text "明天" passes with a final text "明天北京天气".
        assertTrue(text.text, text.text.startsWith(calls.find("voice", 20013, extra).text));
        assertEquals(semanticCmd, sem.cmd);
        // The semantic payload is JSON, and its query field must equal the recognised text.
        assertEquals(text.text, new JSONObject(sem.text).getString("query"));
        return sem;
    }

    @Test
    public void cloudRecognitionGivesTextThenSemantics() throws Exception {
        // Cloud mode expects command 2000 on the semantic result and at least one 20015 voice
        // message.
        recognise(TrSession.ISS_TR_MODE_CLOUD_REC, true, 2000);
        assertTrue(calls.find("voice", 20015, null) != null);
    }

    @Test
    public void localRecognitionWithoutNetworkUsesTheOfflineEngines() throws Exception {
        // With the network removed, local mode must answer with command 1000 and an engine field
        // of "offline". Unlike the cloud test, no 20015 message may appear.
        Call sem = recognise(TrSession.ISS_TR_MODE_LOCAL_REC, false, 1000);
        assertEquals("offline", new JSONObject(sem.text).getString("engine"));
        assertEquals(null, calls.find("voice", 20015, null));
    }

    @Test
    public void mixedRecognitionRunsBothEngines() throws Exception {
        // With network, mixed mode gives the same command and the same 20015 message as cloud
        // mode.
        recognise(TrSession.ISS_TR_MODE_MIX_REC, true, 2000);
        assertTrue(calls.find("voice", 20015, null) != null);
    }

    @Test
    public void internalRecordingFeedsTheMicrophoneUntilSpeechEnds() throws Exception {
        byte[] pcm = SdkTestSupport.speech(1200);
        int[] at = {0};
        // Fake microphone. Each read zeroes the buffer, copies whatever speech remains and always
        // reports a full buffer, so once the clip is used up it keeps supplying silence. at is a
        // one-element array because the anonymous class can only capture effectively final locals.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
                Arrays.fill(buf, offset, offset + size, (byte) 0);
                int n = Math.max(0, Math.min(size, pcm.length - at[0]));
                System.arraycopy(pcm, at[0], buf, offset, n);
                at[0] += n;
                // size / 32 turns bytes into milliseconds at 32 bytes per ms, so a 640-byte read
                // sleeps 20 ms.
                pause(size / 32);
                return size;
            }
        });
        open(true);
        // Passing true here, unlike the fed tests, has the session read the shadowed AudioRecord
        // itself, so the test feeds nothing.
        assertEquals(0, session.start(TrSession.ISS_TR_MODE_CLOUD_REC, true, "mic", true));
        Call sem = calls.await("sem", 20009, "mic");
        // Two 20014 messages are awaited. Only the first one, which find returns below, is
        // required to carry argument 0.
        SdkTestSupport.await("recorder stopped", () -> calls.count("voice", 20014) == 2);
        assertEquals(0, calls.find("voice", 20014, null).arg);
        assertEquals(calls.find("voice", 20012, null).text, new JSONObject(sem.text).getString("query"));
        assertTrue(calls.find("voice", 20005, null) != null && calls.find("voice", 20007, null) != null);
    }

    @Test
    public void aRecorderStoppedBeforeItsFirstReadStillReportsTheEnd() throws Exception {
        // This source never fills the buffer. Only the recorder's sequence of states matters here.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
                return size;
            }
        });
        VoiceRecord record = new VoiceRecord();
        List<Integer> states = new CopyOnWriteArrayList<>();
        record.setListener(new VoiceRecordListener() {
            public void onGetRecordData(byte[] data, int len) { }
            public void onGetRecordState(int state) {
                states.add(state);
                // Stopping inside the first state callback, before any data is read, must still
                // produce a second state 1. Errors go into the same list, so an error would also
                // break the expected "[0, 1]".
                if (state == 0) {
                    record.stop();
                }
            }
            public void onGetError(int error) { states.add(error); }
        });
        assertEquals(0, record.start());
        SdkTestSupport.await("the end of the recording", () -> states.size() == 2);
        assertEquals("[0, 1]", states.toString());
    }

    /** Paces the fake microphone in real time. */
    private static void pause(long ms) {
        // Restores the interrupt flag instead of dropping it, so the recorder thread can still see
        // the interrupt.
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void textAndSemanticRequestsGetSemanticResults() throws Exception {
        open(true);
        // Each request carries its own extra tag, so each semantic result can be awaited by tag
        // whatever order the results arrive in.
        assertEquals(0, session.appendTextString("明天北京天气", true, "cloud"));
        assertEquals(0, session.appendTextString("讲个笑话", false, "local"));
        assertEquals(0, session.appendTextString(TrSession.ISS_TR_MODE_MIX_REC, "讲个笑话", "mixed"));
        assertEquals(0, session.sendOnlineText2SemanticEx("翻译早上好", (TrSemantic) null, null,
                TrSession.ISS_TR_REQ_TYPE_TEXT, "ex"));
        // The slot list is empty. The result is expected to echo the service and the query text.
        TrSemantic alarm = new TrSemantic("alarm", "new", "七点叫我", new java.util.ArrayList<>());
        assertEquals(0, session.reqWithComplexSemantic(alarm, true, "complex"));

        JSONObject cloud = new JSONObject(calls.await("sem", 20009, "cloud").text);
        assertEquals("weather", cloud.getString("service"));
        assertEquals("明天北京天气", cloud.getString("query"));
        Call local = calls.await("sem", 20009, "local");
        assertEquals(1000, local.cmd);
        assertEquals("joke", new JSONObject(local.text).getString("service"));
        calls.await("sem", 20009, "mixed");
        Call ex = calls.await("sem", 20009, "ex");
        assertEquals(2010, ex.cmd);
        // The translation result must carry the text after "翻译" as its first slot value: "翻译早上好"
        // gives "早上好".
        assertEquals("早上好", new JSONObject(ex.text).getJSONObject("semantic").getJSONArray("slots")
                .getJSONObject(0).getString("value"));
        Call complex = calls.await("sem", 20009, "complex");
        assertEquals(2004, complex.cmd);
        assertEquals("alarm", new JSONObject(complex.text).getString("service"));
        assertEquals("七点叫我", new JSONObject(complex.text).getString("query"));
    }

    @Test
    public void musicAndFmRequestsGetTheResource() throws Exception {
        open(true);
        assertEquals(0, session.reqMusic("song-42", "play", "music"));
        // reqFM returns 20000 rather than 0, and so does the two-argument reqMusic, which has no
        // extra tag. Only the code is checked, not its meaning.
        assertEquals(20000, session.reqFM("晚间新闻", 3, (Object) "fm"));
        assertEquals(20000, session.reqMusic("song-43", "not passed on"));

        Call music = calls.await("sem", 20009, "music");
        assertEquals(2004, music.cmd);
        JSONObject slot = new JSONObject(music.text).getJSONObject("semantic").getJSONArray("slots").getJSONObject(0);
        assertEquals("songid", slot.getString("name"));
        assertEquals("song-42", slot.getJSONArray("values").getJSONObject(0).getString("text"));
        Call fm = calls.await("sem", 20009, "fm");
        assertEquals(2001, fm.cmd);
        JSONObject data = new JSONObject(fm.text).getJSONObject("data");
        assertEquals("晚间新闻", data.getString("showId"));
        assertEquals(3, data.getInt("showType"));
        // Three semantic results in all: music, fm, and an untagged one with command 2001 for
        // song-43. The untagged one cannot be looked up by tag, so every call is scanned for it.
        SdkTestSupport.await("the media result", () -> calls.count("sem", 20009) == 3);
        assertTrue(calls.all.stream().anyMatch(c -> c.cmd == 2001 && c.text.contains("\"mediaId\":\"song-43\"")));
    }

    @Test
    public void dictionaryUploadsReportLocalAndCloudStatus() throws Exception {
        open(true);
        // Holds a contacts list and a music list whose singer field is an array.
        String dict = "{\"contacts_list\":[{\"name\":\"张三\"}],\"music_list\":[{\"name\":\"晴天\",\"singer\":[\"周杰伦\"]}]}";
        // The local upload reports through voice message 20001 and the cloud upload through 20002.
        // Each is awaited with argument 0 before the next upload starts.
        assertEquals(0, session.uploadDict(dict, TrSession.ISS_TR_MSG_UpLoadDictToLocalStatus));
        assertEquals(0, calls.await("voice", 20001, null).arg);
        assertEquals(0, session.uploadDict(dict, TrSession.ISS_TR_MSG_UpLoadDictToCloudStatus));
        assertEquals(0, calls.await("voice", 20002, null).arg);
    }

    @Test
    public void chatBotReachesTheEngine() throws Exception {
        open(true);
        assertEquals(0, session.setChatBot(new ChatBot("2", "bot-9")));
        // Engine config key 11 must read back the chat bot's two fields joined by "|".
        assertEquals("2|bot-9", SpeechManager.getInstance().aisdkGetConfig(11));
    }

    @Test
    public void callsBeforeInitAreRefused() throws Exception {
        // The session exists but init has not run, so each call below must be refused with 10000.
        session = TrSession.getInstance(RuntimeEnvironment.getApplication(), params(resources(SdkTestSupport.INFO, true)));
        assertEquals(10000, session.start(0, false, true));
        assertEquals(10000, session.appendTextString("你好", true, null));
        assertEquals(10000, session.setChatBot(new ChatBot("1", "b")));
        // init still succeeds after the refused calls. The test waits for it so the session has
        // finished starting before tearDown releases it.
        session.init(calls);
        calls.await("init", 1, null);
    }

    @Test
    public void emptyTextIsRefusedAndSilenceGivesASemanticError() throws Exception {
        open(true);
        // Empty text is refused synchronously with 10106, leaving no callback to wait for.
        assertEquals(10106, session.appendTextString("", true, null));
        assertEquals(0, session.start(0, false, "quiet", true));
        // 20 all-zero frames of 640 bytes, which is 400 ms of silence at 32 bytes per ms.
        feed(new byte[640 * 20], calls, session::appendAudioData);
        session.endAudioData();
        // Silence yields semantic error 20006 with argument 4 for the tagged request, and no final
        // text message 20012 is recorded.
        Call err = calls.await("serr", 20006, "quiet");
        assertEquals(4, err.arg);
        assertEquals(null, calls.find("voice", 20012, null));
    }

    @Test
    public void failedEngineCallsAreReported() throws Exception {
        open(true);
        // The upload call itself still returns 0. The failure arrives later as a voice error on
        // message 20001 with argument 9.
        assertEquals(0, session.uploadDict("not json", TrSession.ISS_TR_MSG_UpLoadDictToLocalStatus));
        assertEquals(9, calls.await("verr", 20001, null).arg);
        // A JSON array instead of an object fails the cloud upload the same way, and the reason
        // comes back as the error text.
        assertEquals(0, session.uploadDict("[]", TrSession.ISS_TR_MSG_UpLoadDictToCloudStatus));
        Call cloud = calls.await("verr", 20002, null);
        assertEquals(9, cloud.arg);
        assertEquals("grammar is not a JSON object", cloud.text);
    }
}
