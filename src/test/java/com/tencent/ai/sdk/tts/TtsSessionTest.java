/*
 * Exercises TtsSession as a host app does: the SDK starts, an init listener is given, then
 * startSpeak runs with its own Events listener per utterance while the PCM reaching the shadowed
 * AudioTrack is checked. Every AudioTrack write passes through the track listener. It appends the
 * bytes to played, records the format and the track, then takes one permit from writes. Draining
 * that semaphore therefore stalls the writer thread after one chunk, so a test can act between
 * chunks. speak resets played before each utterance and waits for completed or interrupted, so
 * played() afterwards measures that utterance alone. The last test drives TTSStreamPlayer directly
 * through shadowed MediaPlayers and the main looper.
 */
package com.tencent.ai.sdk.tts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.tencent.ai.sdk.SdkTestSupport;
import com.tencent.ai.sdk.control.SpeechManager;
import com.tencent.ai.sdk.jni.TtsOnlineInterface;
import com.tencent.ai.sdk.mediaplayer.TTSStreamPlayer;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Text-to-speech as a host app does it: TtsSession on the engine stand-in, audio checked at the AudioTrack. */
@RunWith(RobolectricTestRunner.class)
public class TtsSessionTest {

    /** One 120 ms tone per character, 16 kHz PCM16; the offline engine adds 20 ms before and after. */
    private static final int CHAR_BYTES = 3840;
    /**
     * 20 ms before and after at 32 bytes per ms is 2 × 640 = 1280 bytes. CHAR_BYTES above is 16000
     * × 2 × 0.12 = 3840.
     */
    private static final int OFFLINE_PAUSES = 1280;

    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private final List<AudioFormat> formats = new CopyOnWriteArrayList<>();
    /**
     * About a million permits, so writes never block unless a test drains them.
     */
    private final Semaphore writes = new Semaphore(1 << 20);
    /**
     * The bytes are recorded before the permit is taken, so a write stalled on the semaphore
     * already counts toward played().
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener track = (t, data, format) -> {
        played.write(data, 0, data.length);
        formats.add(format);
        audioTrack = t;
        writes.acquireUninterruptibly();
    };
    /**
     * volatile because the writer thread sets it while the test thread polls its play state and
     * state.
     */
    private volatile AudioTrack audioTrack;
    private TtsSession session;

    /**
     * Serves both as the init listener and as each utterance's listener. log keeps callbacks in
     * order, data collects the streamed PCM, and dataEnded holds the latest isEnd flag.
     */
    static class Events implements ITtsListener, ITtsInitListener {
        final List<String> log = new CopyOnWriteArrayList<>();
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        volatile boolean dataEnded;

        public void onTtsInited(boolean ok, int code) { log.add("inited " + ok + " " + code); }
        public void onPlayBegin() { log.add("begin"); }
        public void onProgressReturn(int offset, int len) { }
        /**
         * dataEnded takes the isEnd of the latest chunk, so once it is true all of the audio has
         * been handed over.
         */
        public synchronized void onProgressRuturnData(byte[] bytes, boolean isEnd) {
            data.write(bytes, 0, bytes.length);
            dataEnded = isEnd;
        }
        public void onPlayCompleted() { log.add("completed"); }
        public void onPlayInterrupted() { log.add("interrupted"); }
        public void onError(int code, String msg) { log.add("error " + code + " " + msg); }
    }

    private Events start() throws Exception {
        assertTrue(SdkTestSupport.startUp(SdkTestSupport.INFO));
        ShadowAudioTrack.addAudioDataListener(track);
        Events init = new Events();
        // A null directory here instead makes init report 10106, as errorsReachTheListeners shows.
        session = new TtsSession(RuntimeEnvironment.getApplication(), init, "/sdcard/tts");
        // Init is asynchronous, and its first log entry marks that it has finished.
        SdkTestSupport.await("onTtsInited", () -> !init.log.isEmpty());
        return init;
    }

    private int played() {
        return played.size();
    }

    private Events speak(int mode, String text) throws Exception {
        Events l = new Events();
        played.reset();
        // 21000 means the request was accepted. The outcome comes through the listener.
        assertEquals(21000, session.startSpeak(mode, text, l));
        SdkTestSupport.await("the end of " + text, () -> l.log.contains("completed") || l.log.contains("interrupted"));
        return l;
    }

    @After
    public void tearDown() {
        // Hands out permits so a writer stalled by drainPermits is not left blocked when the
        // session is released.
        writes.release(1000);
        ShadowAudioTrack.removeAudioDataListener(track);
        if (session != null) {
            // release must return 21000, the same success code that startSpeak uses.
            assertEquals(21000, session.release());
        }
    }

    @Test
    public void speaksOnlineOfflineAndMixedThroughTheAudioTrack() throws Exception {
        assertEquals("[inited true 21000]", start().log.toString());

        // "你好，世界！" is cleaned to "你好 世界 ": six characters, the blanks silent.
        for (int mode : new int[] {TtsSession.TTS_MODE_CLOUD, TtsSession.TTS_MODE_MIX}) {
            Events online = speak(mode, "你好，世界！");
            assertEquals("[begin, completed]", online.log.toString());
            assertTrue(online.dataEnded);
            // Six characters × 3840 bytes gives 23040 bytes in both online modes, with the blank
            // characters included.
            assertEquals(6 * CHAR_BYTES, played());
            // Every byte given to the listener was played, in the same order.
            assertArrayEquals(online.data.toByteArray(), played.toByteArray());
        }
        Events offline = speak(TtsSession.TTS_MODE_LOCAL, "你好，世界！");
        assertEquals("[begin, completed]", offline.log.toString());
        // The offline engine adds its 1280 bytes of pauses: 23040 + 1280 = 24320.
        assertEquals(6 * CHAR_BYTES + OFFLINE_PAUSES, played());

        // Only the first recorded write's format is checked.
        AudioFormat format = formats.get(0);
        assertEquals(16000, format.getSampleRate());
        assertEquals(1, format.getChannelCount());
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, format.getEncoding());
    }

    @Test
    public void mixedModeSpeaksOfflineWithoutNetwork() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();

        Events l = speak(TtsSession.TTS_MODE_MIX, "离线");
        assertEquals("[begin, completed]", l.log.toString());
        // 2 × 3840 + 1280 = 8960 bytes includes the offline pauses, which shows that mixed mode
        // spoke through the offline engine.
        assertEquals(2 * CHAR_BYTES + OFFLINE_PAUSES, played());
    }

    @Test
    public void pauseResumeAndStopActOnThePlayer() throws Exception {
        start();
        // With no permits left, the writer stops inside the listener right after the first chunk,
        // which leaves time to pause.
        writes.drainPermits();
        Events l = new Events();
        assertEquals(21000, session.startSpeak(TtsSession.TTS_MODE_CLOUD, "一二三四五六", l));
        SdkTestSupport.await("the first chunk", () -> played() == CHAR_BYTES);

        assertEquals(21000, session.pauseSpeak());
        SdkTestSupport.await("the pause", () -> audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED);
        // Frees the stalled first write. The sleep then shows that no further chunk is written
        // while the player is paused.
        writes.release();
        Thread.sleep(300);
        assertEquals(CHAR_BYTES, played());

        assertEquals(21000, session.resumeSpeak());
        // Resuming lets exactly one more chunk through before the writer stalls again on the empty
        // semaphore.
        SdkTestSupport.await("the second chunk", () -> played() == 2 * CHAR_BYTES);
        assertEquals(21000, session.stopSpeak());
        SdkTestSupport.await("the stop", () -> audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED);
        // Unblocks the writer after the stop so the interrupted speech can report back to the
        // listener.
        writes.release(1000);
        SdkTestSupport.await("onPlayInterrupted", () -> l.log.contains("interrupted"));
        Thread.sleep(200);
        // No third chunk was written after the stop, and the listener got interrupted before
        // completed.
        assertEquals(2 * CHAR_BYTES, played());
        assertEquals("[begin, interrupted, completed]", l.log.toString());
    }

    @Test
    public void settingsReachTheEngine() throws Exception {
        start();
        SpeechManager engine = SpeechManager.getInstance();
        // Each setting is read back from the engine's config, so the value is checked and not just
        // the return code. These setters return 0, while setParam with TYPE_TTS_PLAYING returns
        // 21000.
        assertEquals(0, session.setTTSPlayVolum(60));
        assertEquals("60", engine.aisdkGetConfig(TtsOnlineInterface.AISDK_CONFIG_TTS_VOLUME));
        assertEquals(0, session.setTTSSynthesisEnv(true));
        assertEquals("1", engine.aisdkGetConfig(TtsOnlineInterface.AISDK_CONFIG_TTS_ENV_TYPE));
        session.setParamEx(TtsParams.KEY_ONLINE_SPEAKER, TtsParams.VALUE_ONLINE_SPEAKER_LIBAI);
        assertEquals("7", engine.aisdkGetConfig(TtsParams.KEY_ONLINE_SPEAKER));
        session.setParamEx(TtsParams.KEY_ONLINE_SPEAKER, TtsParams.VALUE_ONLINE_SPEAKER_DEFAULT);

        // The offline speaker is kept by the engine: the same text sounds different.
        speak(TtsSession.TTS_MODE_LOCAL, "好");
        byte[] dingdang = played.toByteArray();
        try {
            // The same length with different bytes shows that parameter 1280 changed the offline
            // voice. The finally block puts back value 0 even when an assertion fails.
            assertEquals(0, session.setParam(1280, 2));
            speak(TtsSession.TTS_MODE_LOCAL, "好");
            assertEquals(dingdang.length, played());
            assertFalse(Arrays.equals(dingdang, played.toByteArray()));
        } finally {
            session.setParam(1280, 0);
        }

        // Not playing: the audio only reaches the listener.
        assertEquals(21000, session.setParam(TtsSession.TYPE_TTS_PLAYING, TtsSession.TTS_NO_PLAYING));
        // With playback off, nothing is logged. All 2 × 3840 = 7680 bytes reach the listener and
        // none reach the AudioTrack, so the test waits on dataEnded instead of completion.
        Events quiet = new Events();
        played.reset();
        assertEquals(21000, session.startSpeak(TtsSession.TTS_MODE_CLOUD, "你好", quiet));
        SdkTestSupport.await("the last data", () -> quiet.dataEnded);
        assertEquals(2 * CHAR_BYTES, quiet.data.size());
        assertEquals(0, played());
        assertTrue(quiet.log.isEmpty());
    }

    @Test
    public void errorsReachTheListeners() throws Exception {
        start();
        Events noDir = new Events();
        // A second session with a null directory fails init with 10106 and reports this to its own
        // listener.
        new TtsSession(RuntimeEnvironment.getApplication(), noDir, null);
        SdkTestSupport.await("onTtsInited", () -> !noDir.log.isEmpty());
        assertEquals("[inited false 10106]", noDir.log.toString());

        // Empty text is refused synchronously with 10106.
        assertEquals(10106, session.startSpeak(TtsSession.TTS_MODE_LOCAL, "", new Events()));
        // Punctuation alone is cleaned to a blank, which the offline engine refuses.
        Events blank = new Events();
        assertEquals(21000, session.startSpeak(TtsSession.TTS_MODE_LOCAL, "！？", blank));
        SdkTestSupport.await("the offline error", () -> blank.log.size() == 2);
        // The error text must mention empty text inside braces. Here the error comes before
        // interrupted, the reverse of the unknown-speaker case below.
        assertTrue(blank.log.get(0), blank.log.get(0).matches("error 3001 \\{.*empty text.*"));
        assertEquals("interrupted", blank.log.get(1));

        // An unknown online speaker makes the cloud request fail. The finally block restores the
        // default speaker whatever the outcome.
        session.setParamEx(TtsParams.KEY_ONLINE_SPEAKER, "nobody");
        try {
            Events unknown = new Events();
            assertEquals(21000, session.startSpeak(TtsSession.TTS_MODE_CLOUD, "你好", unknown));
            SdkTestSupport.await("the online error", () -> unknown.log.size() == 2);
            assertEquals("[interrupted, error 10 unknown speaker]", unknown.log.toString());
        } finally {
            session.setParamEx(TtsParams.KEY_ONLINE_SPEAKER, TtsParams.VALUE_ONLINE_SPEAKER_DEFAULT);
        }
    }

    @Test
    public void mediaPlayerSegmentsStartInTurnAndAreReleased() throws Exception {
        start();
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        boolean[] unreadable = {false};
        // Shadows are collected in the order players are created. Indices 0–1 belong to the first
        // text, 2–3 to the second and 4 to the third.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
        // Readable sources report a 100 ms duration, so idling 200 ms lets a segment finish. While
        // unreadable[0] is true the provider returns null, which makes that source unreadable.
        ShadowMediaPlayer.setMediaInfoProvider(source -> unreadable[0] ? null : new ShadowMediaPlayer.MediaInfo(100, 0));
        TTSStreamPlayer player = TTSStreamPlayer.getInstance(RuntimeEnvironment.getApplication());
        Events l = new Events();
        player.setCallback(l);
        byte[] segment = new byte[64];

        // The last segment comes after the first has ended: it starts at once.
        player.playTTSByMediaPlayer(segment, false);
        // Advancing the main looper past 100 ms completes the first segment before the last one
        // arrives.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        player.playTTSByMediaPlayer(segment, true);
        // The last segment starts at once because nothing is playing when it arrives.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("[completed]", l.log.toString());

        // A last segment that cannot be read ends the text; the next text starts once the first segment ends.
        player.playTTSByMediaPlayer(segment, false);
        // Only the last segment of the second text is unreadable.
        unreadable[0] = true;
        player.playTTSByMediaPlayer(segment, true);
        unreadable[0] = false;
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        player.playTTSByMediaPlayer(segment, true);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(4).getState());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // After the final idle, every player, including the unreadable one, must be in the END
        // state, meaning it was released.
        for (ShadowMediaPlayer played : players) {
            assertEquals(ShadowMediaPlayer.State.END, played.getState());
        }
    }
}
