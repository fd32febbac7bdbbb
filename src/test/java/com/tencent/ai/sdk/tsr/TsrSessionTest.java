/*
 * Exercises line B's tsr TrSession using helpers borrowed from the line A test. params and
 * resources build the setup, and Calls records every listener callback. Lookups go by kind, code
 * and request tag through await, find and count, and feed and recognised drive audio and wait for
 * a tagged result. Most tests call open(), which requires init to report 0. tearDown releases
 * whichever session the test stored. The cases cover cloud, local and mixed recognition, text and
 * media requests, dictionary uploads and ChatBot, and the codes given for refused calls and failed
 * engine work.
 */
package com.tencent.ai.sdk.tsr;

import static com.tencent.ai.sdk.tr.TrSessionTest.feed;
import static com.tencent.ai.sdk.tr.TrSessionTest.params;
import static com.tencent.ai.sdk.tr.TrSessionTest.recognised;
import static com.tencent.ai.sdk.tr.TrSessionTest.resources;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.ai.sdk.SdkTestSupport;
import com.tencent.ai.sdk.control.SpeechManager;
import com.tencent.ai.sdk.tr.ChatBot;
import com.tencent.ai.sdk.tr.TrSemantic;
import com.tencent.ai.sdk.tr.TrSessionTest.Call;
import com.tencent.ai.sdk.tr.TrSessionTest.Calls;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Line B: the same jobs through tsr.TrSession, SpeechSolution and tsr.OfflineVoiceManager. */
@RunWith(RobolectricTestRunner.class)
public class TsrSessionTest {

    /** Line B's start-up info also names the device's serial number. */
    private static final String INFO = SdkTestSupport.INFO.replace("\"CHID\"", "\"deviceSerialNum\":\"SN-0042\",\"CHID\"");

    /**
     * Passed as the listener to init, or to the legacy getInstance. Every helper reads this one
     * log, so a result is found by its tag whatever order results arrive in.
     */
    private final Calls calls = new Calls();
    /**
     * Kept in a field so tearDown can release the session from either getInstance form.
     */
    private TrSession session;

    @After
    public void tearDown() {
        // Null when a test failed before any session was made.
        if (session != null) {
            session.release();
        }
    }

    private void open(boolean network) throws Exception {
        // Builds resources from the line B INFO, which carries deviceSerialNum; the network flag
        // is passed through to resources.
        session = TrSession.getInstance(RuntimeEnvironment.getApplication(), params(resources(INFO, network)));
        session.init(calls);
        // Waits for the init callback filed under 1 and requires its arg to be 0. When init is
        // refused, as later in this file, the callback is filed under 0 and carries the error.
        assertEquals(0, calls.await("init", 1, null).arg);
    }

    private Call recognise(int mode, int semanticCmd) throws Exception {
        // The Object cast selects the start overload that takes a user object. "req" plus the mode
        // becomes the tag that recognised matches on.
        assertEquals(0, session.start(mode, false, (Object) ("req" + mode)));
        feed(SdkTestSupport.speech(1200), calls, session::appendAudioData);
        // endAudioData closes the utterance after all of the speech has been fed.
        session.endAudioData();
        // Waits for the result with this request's tag and checks that its semantic cmd equals
        // semanticCmd.
        return recognised(calls, "req" + mode, semanticCmd);
    }

    @Test
    public void cloudRecognitionGivesTextThenSemantics() throws Exception {
        open(true);
        recognise(TrSession.ISS_TR_MODE_CLOUD_REC, 2000);
        // Cloud recognition must also have produced voice messages 20015 and 30004.
        assertTrue(calls.find("voice", 20015, null) != null && calls.find("voice", 30004, null) != null);
    }

    @Test
    public void legacySessionRecognisesLocallyWithoutNetwork() throws Exception {
        File res = resources(INFO, false);
        // The legacy factory takes the listener, mode, path, imei and serial, and inits on its
        // own, so there is no session.init call here.
        session = TrSession.getInstance(RuntimeEnvironment.getApplication(), calls, TrSession.ISS_TR_MODE_LOCAL_REC,
                res.getPath(), "imei-1", "SN-0042");
        assertEquals(0, calls.await("init", 1, null).arg);
        Call sem = recognise(TrSession.ISS_TR_MODE_LOCAL_REC, 1000);
        // The local result names "offline" as its engine, and no voice message 30003 may appear.
        assertEquals("offline", new JSONObject(sem.text).getString("engine"));
        assertEquals(null, calls.find("voice", 30003, null));
    }

    @Test
    public void mixedRecognitionRunsBothEngines() throws Exception {
        open(true);
        recognise(TrSession.ISS_TR_MODE_MIX_REC, 2000);
        assertTrue(calls.find("voice", 30004, null) != null);
    }

    @Test
    public void textAndSemanticRequestsGetSemanticResults() throws Exception {
        open(true);
        // Each request carries its own tag, so the replies can be told apart on the log.
        assertEquals(0, session.appendTextString("明天北京天气", true, "cloud"));
        assertEquals(0, session.appendTextString("讲个笑话", false, "local"));
        // The null is cast to TrSemantic to choose the overload.
        assertEquals(0, session.sendOnlineText2SemanticEx("翻译早上好", (TrSemantic) null, null,
                TrSession.ISS_TR_REQ_TYPE_TEXT, "ex"));
        assertEquals(0, session.reqWithComplexSemantic(new TrSemantic("alarm", "new", "七点叫我", new ArrayList<>()),
                true, "complex"));

        assertEquals("weather", new JSONObject(calls.await("sem", 20009, "cloud").text).getString("service"));
        Call local = calls.await("sem", 20009, "local");
        assertEquals(1000, local.cmd);
        assertEquals("讲个笑话", new JSONObject(local.text).getString("query"));
        assertEquals(2010, calls.await("sem", 20009, "ex").cmd);
        Call complex = calls.await("sem", 20009, "complex");
        assertEquals(2004, complex.cmd);
        assertEquals("七点叫我", new JSONObject(complex.text).getString("query"));
    }

    @Test
    public void mixedTextIsAnsweredByBothHalvesBeforeTheFallback() throws Exception {
        open(true);
        long start = System.currentTimeMillis();
        // The return value is not checked. The cloud text sent next lets the mixed request be
        // paired.
        session.appendTextString(TrSession.ISS_TR_MODE_MIX_REC, "来点周杰伦的音乐", "mixed");
        assertEquals(0, session.appendTextString("明天北京天气", true, "cloud"));
        Call mixed = calls.await("sem", 20009, "mixed");
        // Timed from before the mixed request. Under 2000 ms shows the reply did not come from the
        // 2 s fallback named in the message.
        assertTrue("paired, not left to the 2 s fallback", System.currentTimeMillis() - start < 2000);
        assertEquals("来点周杰伦的音乐", new JSONObject(mixed.text).getString("query"));
        assertEquals("weather", new JSONObject(calls.await("sem", 20009, "cloud").text).getString("service"));
    }

    @Test
    public void musicAndFmRequestsGetTheResource() throws Exception {
        open(true);
        assertEquals(0, session.reqMusic("song-42", "play", "music"));
        // reqFM and reqMusic without a tag return 20000, not 0. Even so, three semantic results
        // arrive, and one of them carries song-43.
        assertEquals(20000, session.reqFM("晚间新闻", 3, (Object) "fm"));
        assertEquals(20000, session.reqMusic("song-43", "not passed on"));

        // The music reply holds the requested id in semantic.slots[0].values[0].text.
        JSONObject slot = new JSONObject(calls.await("sem", 20009, "music").text).getJSONObject("semantic")
                .getJSONArray("slots").getJSONObject(0);
        assertEquals("song-42", slot.getJSONArray("values").getJSONObject(0).getString("text"));
        Call fm = calls.await("sem", 20009, "fm");
        assertEquals(2001, fm.cmd);
        assertEquals("晚间新闻", new JSONObject(fm.text).getJSONObject("data").getString("showId"));
        // Waits until all three media requests have produced their 20009 result.
        SdkTestSupport.await("the media result", () -> calls.count("sem", 20009) == 3);
        assertTrue(calls.all.stream().anyMatch(c -> c.cmd == 2001 && c.text.contains("\"mediaId\":\"song-43\"")));
    }

    @Test
    public void dictionaryUploadsAndChatBotReachTheEngine() throws Exception {
        open(true);
        String dict = "{\"contacts_list\":[{\"name\":\"张三\"}],\"music_list\":[{\"name\":\"晴天\",\"singer\":[\"周杰伦\"]}]}";
        // Each upload target reports through its own voice code: 20001 for local and 20002 for
        // cloud, each with arg 0.
        assertEquals(0, session.uploadDict(dict, TrSession.ISS_TR_MSG_UpLoadDictToLocalStatus));
        assertEquals(0, calls.await("voice", 20001, null).arg);
        assertEquals(0, session.uploadDict(dict, TrSession.ISS_TR_MSG_UpLoadDictToCloudStatus));
        assertEquals(0, calls.await("voice", 20002, null).arg);
        assertEquals(0, session.setChatBot(new ChatBot("3", "bot-7")));
        // The ChatBot's two fields are stored as engine config 11, joined by "|".
        assertEquals("3|bot-7", SpeechManager.getInstance().aisdkGetConfig(11));
    }

    @Test
    public void callsBeforeInitAndWithoutASerialNumberAreRefused() throws Exception {
        // The plain SdkTestSupport.INFO has no deviceSerialNum.
        session = TrSession.getInstance(RuntimeEnvironment.getApplication(), params(resources(SdkTestSupport.INFO, true)));
        // Before init, calls are refused at once with 10000.
        assertEquals(10000, session.start(0, false));
        assertEquals(10000, session.appendTextString("你好", true, null));
        session.init(calls);
        // As the test's name says, init without a serial number is refused, with 10102.
        assertEquals(10102, calls.await("init", 0, null).arg);
    }

    @Test
    public void emptyTextIsRefusedAndSilenceGivesASemanticError() throws Exception {
        open(true);
        // Empty text is refused synchronously with 10106, and no callback is awaited.
        assertEquals(10106, session.appendTextString("", true, null));
        assertEquals(0, session.start(0, false, (Object) "quiet"));
        // 20 zero-filled chunks of 640 bytes: 12800 bytes of silence.
        feed(new byte[640 * 20], calls, session::appendAudioData);
        session.endAudioData();
        // Silence yields semantic error 20006 with arg 4 for the "quiet" tag, plus voice message
        // 20012 with empty text.
        assertEquals(4, calls.await("serr", 20006, "quiet").arg);
        assertEquals("", calls.find("voice", 20012, null).text);
    }

    @Test
    public void failedEngineCallsAreReported() throws Exception {
        open(true);
        // uploadDict returns 0 even for bad input. The failure arrives later, as verr 20001 with
        // arg 9.
        assertEquals(0, session.uploadDict("not json", TrSession.ISS_TR_MSG_UpLoadDictToLocalStatus));
        assertEquals(9, calls.await("verr", 20001, null).arg);
        assertEquals(0, session.uploadDict("[]", TrSession.ISS_TR_MSG_UpLoadDictToCloudStatus));
        // A JSON array sent to the cloud is rejected with a message that it is not a JSON object.
        assertEquals("grammar is not a JSON object", calls.await("verr", 20002, null).text);
    }
}
