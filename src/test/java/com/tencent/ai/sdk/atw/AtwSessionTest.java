/*
 * Runs the fixed wake word session after SDK start-up and checks its callbacks. A started session
 * given 600 ms of speech raises onAtwWakeup with text and an end time. Audio sent before start is
 * refused both by the return value and through onAtwError. Callback results are gathered in lists
 * that the tests poll.
 */
package com.tencent.ai.sdk.atw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.ai.sdk.SdkTestSupport;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Fixed wake word: a host's AtwSession through MvwSolution on the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AtwSessionTest {

    /**
     * Thread-safe lists, because callbacks add to them while await polls them from the test
     * thread.
     */
    private final List<Boolean> inited = new CopyOnWriteArrayList<>();
    private final List<WakeupRsp> wakeups = new CopyOnWriteArrayList<>();
    private final List<WakeupError> errors = new CopyOnWriteArrayList<>();

    private AtwSession started() throws Exception {
        assertTrue(SdkTestSupport.startUp(SdkTestSupport.INFO));
        // An empty temporary directory is given as the model path.
        String model = Files.createTempDirectory("keywords_model").toString();
        AtwSession session = new AtwSession(RuntimeEnvironment.getApplication(), model, new IAtwListener() {
            @Override
            public void onAtwInited(boolean success, int resultCode) {
                // Records true only when init succeeded and also returned code 0.
                inited.add(success && resultCode == 0);
            }

            @Override
            public void onAtwWakeup(WakeupRsp rsp) {
                wakeups.add(rsp);
            }

            @Override
            public void onAtwError(WakeupError error) {
                errors.add(error);
            }
        });
        SdkTestSupport.await("onAtwInited", () -> !inited.isEmpty());
        assertTrue(inited.get(0));
        return session;
    }

    @Test
    public void speechAfterStartWakesUp() throws Exception {
        AtwSession session = started();
        session.setSensitive(0.8f);
        assertEquals(0.8f, session.getSensitive(), 1e-6);
        assertEquals(0, session.start());
        // speech(600) is 300 ms of silence, 600 ms voiced and 300 ms of silence: (4800*2+9600)*2 =
        // 38400 bytes.
        byte[] pcm = SdkTestSupport.speech(600);
        assertEquals(0, session.appendAudioData(pcm, pcm.length));
        SdkTestSupport.await("onAtwWakeup", () -> !wakeups.isEmpty());
        assertFalse(wakeups.get(0).sText.isEmpty());
        // The voiced part starts after 300 ms of silence, so an end time above 300 ms falls inside
        // it.
        assertTrue(wakeups.get(0).iEndTimeMs > 300);
        assertEquals(0, session.stopScene());
        assertEquals(0, session.release());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void audioWhileNotStartedIsReportedAsAnError() throws Exception {
        AtwSession session = started();
        byte[] pcm = SdkTestSupport.speech(600);
        // No start() comes before this, so the append is refused with the not-started code, and
        // the same code arrives later through onAtwError.
        assertEquals(WakeupConst.AISDK_ERROR_WAKEUP_RECO_NOT_STARTED, session.appendAudioData(pcm, pcm.length));
        SdkTestSupport.await("onAtwError", () -> !errors.isEmpty());
        assertEquals(WakeupConst.AISDK_ERROR_WAKEUP_RECO_NOT_STARTED, errors.get(0).errorCode);
        assertTrue(wakeups.isEmpty());
        session.release();
    }
}
