/*
 * Tests TvwSession in a fresh temp resource directory holding empty mdl_vtt and vad folders.
 * inited() starts the SDK, builds a session whose listener writes into three lists, calls
 * initService and waits for onTvwInited with code 0. Each test calls inited() once. One test then
 * sets keywords and feeds speech until a wake-up; the other checks how bad keyword lists are
 * refused.
 */
package com.tencent.ai.sdk.tvw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.ai.sdk.SdkTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Keyword wake-up: a host's TvwSession through TvwSolution, TvwScenceManager and OfflineVoiceManager. */
@RunWith(RobolectricTestRunner.class)
public class TvwSessionTest {

    /**
     * onTvwInited stores errorCode on success and -1 on failure, so 0 here means a successful init
     * with code 0.
     */
    private final List<Integer> inited = new CopyOnWriteArrayList<>();
    private final List<Long> keywordsSet = new CopyOnWriteArrayList<>();
    private final List<String> wakeups = new CopyOnWriteArrayList<>();

    private TvwSession inited() throws Exception {
        assertTrue(SdkTestSupport.startUp(SdkTestSupport.INFO));
        File res = Files.createTempDirectory("tvw").toFile();
        File model = new File(res, "mdl_vtt"), vad = new File(res, "vad");
        // The temp directory is new, so both mkdir calls must create their folder.
        assertTrue(model.mkdir() && vad.mkdir());
        TvwSession session = TvwSession.getInstance(RuntimeEnvironment.getApplication(), new ITvwListener() {
            @Override
            public void onTvwInited(boolean isSuccess, int errorCode) {
                inited.add(isSuccess ? errorCode : -1);
            }

            @Override
            public void onTvwWakeup(int nTvwScene, int nTvwId, int nTvwScore, String szTvwWord) {
                wakeups.add(nTvwScene + "|" + nTvwId + "|" + szTvwWord);
            }

            @Override
            public void onSetKeywordCallback(long nErr, String szInfo) {
                keywordsSet.add(nErr);
            }
        }, model.getPath(), vad.getPath());
        // initService reports through onTvwInited, which is awaited next.
        session.initService();
        SdkTestSupport.await("onTvwInited", () -> !inited.isEmpty());
        assertEquals(0, (int) inited.get(0));
        return session;
    }

    @Test
    public void speechWakesUpOnAKeywordThatWasSet() throws Exception {
        TvwSession session = inited();
        String words = "{\"Keywords\":[{\"KeyWordId\":11,\"KeyWord\":\"打开空调\"},{\"KeyWordId\":12,\"KeyWord\":\"关闭空调\"}]}";
        // A return of 0 only accepts the list. Success arrives as ISS_TVW_MSG_SetKeywordsSuccess
        // through onSetKeywordCallback.
        assertEquals(0, session.setTvwCoverKeyWords(TvwSession.ISS_TVW_SCENE_GLOBAL, words));
        SdkTestSupport.await("onSetKeywordCallback", () -> !keywordsSet.isEmpty());
        assertEquals(TvwSession.ISS_TVW_MSG_SetKeywordsSuccess, (long) keywordsSet.get(0));

        assertEquals(0, session.start(TvwSession.ISS_TVW_SCENE_GLOBAL));
        // as a microphone feeds it: 20 ms at a time, in real time
        byte[] pcm = SdkTestSupport.speech(800);
        for (int at = 0; at < pcm.length; at += 640) {
            // copyOfRange pads past the end with zeros, so every chunk here is a full 640 bytes,
            // including the last one.
            session.appendAudioData(Arrays.copyOfRange(pcm, at, at + 640), 640);
            Thread.sleep(20);
        }
        SdkTestSupport.await("onTvwWakeup", () -> !wakeups.isEmpty());
        // The limit of 3 keeps the word part whole even if it contains "|".
        String[] wakeup = wakeups.get(0).split("\\|", 3);
        assertEquals("1", wakeup[0]);
        JSONObject word = new JSONObject(wakeup[2]);
        assertEquals(wakeup[1], String.valueOf(word.getInt("KeyWordId")));
        // Either keyword may wake the session, so the test checks only that the id and the word
        // belong together.
        assertEquals(word.getInt("KeyWordId") == 11 ? "打开空调" : "关闭空调", word.getString("KeyWord"));
        assertEquals(0, session.stop());
    }

    @Test
    public void badKeywordsAreRefused() throws Exception {
        TvwSession session = inited();
        // Truncated JSON is refused at once with -2, and no callback is awaited.
        assertEquals(-2, session.setTvwKeyWords(TvwSession.ISS_TVW_SCENE_CONFIRM, "{\"Keywords\":"));
        // a well-formed list without a word: the engine refuses it
        assertEquals(0, session.setTvwKeyWords(TvwSession.ISS_TVW_SCENE_CONFIRM, "{\"Keywords\":[{\"KeyWordId\":3}]}"));
        SdkTestSupport.await("onSetKeywordCallback", () -> !keywordsSet.isEmpty());
        assertEquals(TvwSession.ISS_TVW_MSG_SetKeywordsFailed, (long) keywordsSet.get(0));
        // The confirm scene is left with an empty KeyList.
        assertEquals("[]", new JSONObject(session.getSceneContent(TvwSession.ISS_TVW_SCENE_CONFIRM)).getJSONArray("KeyList").toString());
    }
}
