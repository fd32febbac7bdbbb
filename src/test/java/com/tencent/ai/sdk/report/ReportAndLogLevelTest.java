/*
 * Checks that SpeechManager.setOfflineLogLevel controls what is written to the engine log under
 * external storage. Report calls become timestamped lines at the chosen level and time format. A
 * level set with no session open takes effect when the next session opens, and one changed during
 * a running session takes effect at once. Each test deletes the log first and reads it back whole
 * as UTF-8.
 */
package com.tencent.ai.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.tencent.ai.sdk.SdkTestSupport;
import com.tencent.ai.sdk.control.SpeechManager;
import com.tencent.ai.sdk.tr.ITrListener;
import com.tencent.ai.sdk.tr.TrParameters;
import com.tencent.ai.sdk.tr.TrSession;
import com.tencent.ai.sdk.tr.TrSessionTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportAndLogLevelTest {

    @Test
    public void theOfflineLogLevelReachesTheEngineWhichThenLogsTheMediaReports() throws Exception {
        assertTrue(SdkTestSupport.startUp(SdkTestSupport.INFO));
        final AtomicBoolean inited = new AtomicBoolean();
        // A session is opened and inited first, so the level below is set while it is open.
        TrSession.getInstance(RuntimeEnvironment.getApplication(), new TrParameters()).init(new ITrListener() {
            public void onTrInited(boolean ok, int err) {
                inited.set(ok);
            }

            public void onTrVoiceMsgProc(long a, long b, String c, Object d) {
            }

            public void onTrSemanticMsgProc(long a, long b, int c, String d, Object e) {
            }

            public void onTrVoiceErrMsgProc(long a, long b, String c, Object d) {
            }

            public void onTrSemanticErrMsgProc(long a, long b, int c, String d, Object e) {
            }
        });
        SdkTestSupport.await("onTrInited", inited::get);

        File log = new File(Environment.getExternalStorageDirectory(), "Android/data/"
                + RuntimeEnvironment.getApplication().getPackageName() + "/files/semantic/aisdk_engine.log");
        // Deleted so that the regex sees only lines written by this test.
        log.delete();
        assertEquals(0, SpeechManager.getInstance().setOfflineLogLevel(SpeechManager.VOICE_OFFLINE_LOG_LEVEL_INFO,
                SpeechManager.VOICE_OFFLINE_TIME_FOMAT_MM));
        ReportManager.getInstance().reportMediaStarted("song-9");
        ReportManager.getInstance().reportMediaStopped(null, 1500);
        String lines = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // INFO with the MM format gives two lines with millisecond timestamps. The stopped report,
        // given a null id, logs -1, and the started one logs 0 ms.
        assertTrue(lines, lines.matches("(?s)\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} I report media started song-9 0 ms\n"
                + ".* I report media stopped -1 1500 ms\n"));

        SpeechManager.getInstance().setOfflineLogLevel(SpeechManager.VOICE_OFFLINE_LOG_LEVEL_ERROR,
                SpeechManager.VOICE_OFFLINE_TIME_FOMAT_NOMAL);
        // Under ERROR, the finished report must leave no line.
        ReportManager.getInstance().reportMediaFinished("song-9", 2000);
        assertFalse(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("finished"));

        // A level set while no session is open reaches the engine when the next one opens.
        TrSession.getInstance(RuntimeEnvironment.getApplication(), new TrParameters()).release();
        // Set while no TrSession is open. The check after release finds the finished line for
        // song-10, so the level reached the session opened next.
        SpeechManager.getInstance().setOfflineLogLevel(SpeechManager.VOICE_OFFLINE_LOG_LEVEL_INFO,
                SpeechManager.VOICE_OFFLINE_TIME_FOMAT_MM);
        TrSessionTest.Calls calls = new TrSessionTest.Calls();
        TrSession session = TrSession.getInstance(RuntimeEnvironment.getApplication(), new TrParameters());
        session.init(calls);
        calls.await("init", 1, null);
        ReportManager.getInstance().reportMediaFinished("song-10", 2000);
        session.release();
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("finished song-10"));
    }

    @Test
    public void aLineBSessionAppliesTheLevelSetBeforeAndWhileItRuns() throws Exception {
        // Builds resources from the info JSON, with a device serial number inserted before CHID
        // and the false flag.
        File res = TrSessionTest.resources(SdkTestSupport.INFO.replace("\"CHID\"", "\"deviceSerialNum\":\"SN-7\",\"CHID\""), false);
        // This session type writes aisdk_engine.log directly under files, not under
        // files/semantic.
        File log = new File(Environment.getExternalStorageDirectory(), "Android/data/"
                + RuntimeEnvironment.getApplication().getPackageName() + "/files/aisdk_engine.log");
        log.delete();
        // DEBUG with the plain format is set before the session exists.
        assertEquals(0, SpeechManager.getInstance().setOfflineLogLevel(SpeechManager.VOICE_OFFLINE_LOG_LEVEL_DEBUG,
                SpeechManager.VOICE_OFFLINE_TIME_FOMAT_NOMAL));

        TrSessionTest.Calls calls = new TrSessionTest.Calls();
        com.tencent.ai.sdk.tsr.TrSession session = com.tencent.ai.sdk.tsr.TrSession.getInstance(
                RuntimeEnvironment.getApplication(), TrSessionTest.params(res));
        session.init(calls);
        assertEquals(0, calls.await("init", 1, null).arg);
        // Offline text analysis tagged "local"; the wait matches a 20009 semantic call with that
        // tag.
        assertEquals(0, session.appendTextString("讲个笑话", false, "local"));
        calls.await("sem", 20009, "local");
        String lines = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // The plain format shows seconds with no fraction before the level letter.
        assertTrue(lines, lines.matches("(?s).*\\d\\d:\\d\\d:\\d\\d I semantic offline analyze \"讲个笑话\".*"));

        // A setting changed while the session runs reaches the engine too: its lines now carry milliseconds.
        SpeechManager.getInstance().setOfflineLogLevel(SpeechManager.VOICE_OFFLINE_LOG_LEVEL_DEBUG,
                SpeechManager.VOICE_OFFLINE_TIME_FOMAT_MM);
        // Tagged "story" so that its reply can be told apart from the first one.
        session.appendTextString("讲个故事", false, "story");
        calls.await("sem", 20009, "story");
        session.release();
        lines = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // After the switch to MM during the session, the next line carries .sss milliseconds.
        assertTrue(lines, lines.matches("(?s).*\\d\\d:\\d\\d:\\d\\d\\.\\d{3} I semantic offline analyze \"讲个故事\".*"));
    }

    @Test
    public void noLogLevelWithoutExternalStorage() throws Exception {
        assertTrue(SdkTestSupport.startUp(SdkTestSupport.INFO));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With storage unmounted, the call returns 10103 instead of 0.
        assertEquals(10103, SpeechManager.getInstance().setOfflineLogLevel(4, 1));
    }
}
