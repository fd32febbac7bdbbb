/*
 * Checks SDK start-up on the SpeechManager singleton. A good info string gives a 32-character GUID
 * that is not all zeros and a QUA holding the product name, and each setter's value reads back
 * through aisdkGetConfig under its key. An empty appkey makes start-up report failure.
 */
package com.tencent.ai.sdk.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.ai.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeechManagerTest {

    @Test
    public void startUpLoadsTheEngineAndSettingsReachIt() throws Exception {
        assertTrue(SdkTestSupport.startUp(SdkTestSupport.INFO));
        SpeechManager manager = SpeechManager.getInstance();

        String guid = manager.getGuidStr();
        assertEquals(32, guid.length());
        assertNotEquals("00000000000000000000000000000000", guid);
        assertTrue(manager.getQua(), manager.getQua().contains("demo"));

        // Each setter returns 0 and its value reads back as text, for example 3000 under key 4 and
        // "k2|t2" under key 12.
        assertEquals(0, manager.setReqTimeout(3000));
        assertEquals("3000", manager.aisdkGetConfig(4));
        assertEquals(0, manager.setAsrDomain(2));
        assertEquals("2", manager.aisdkGetConfig(10));
        assertEquals(0, manager.setAppKeyAndAccessToken("k2", "t2"));
        assertEquals("k2|t2", manager.aisdkGetConfig(12));
        // After 6000, the smaller 4000 is expected to leave the stored value at 6000.
        manager.setSilenceTimeout(6000);
        assertEquals("6000", manager.aisdkGetConfig(6008));
        manager.setSilenceTimeout(4000);
        assertEquals("6000", manager.aisdkGetConfig(6008));
        manager.setTestEnvironment(true);
        assertEquals("1", manager.aisdkGetConfig(1));
        assertFalse(manager.getVersion().isEmpty());
    }

    @Test
    public void startUpWithoutAnAppkeyFails() throws Exception {
        // Blanking the appkey in the info JSON makes onLoadFinished report false, and the GUID
        // then stays all zeros.
        assertFalse(SdkTestSupport.startUp(SdkTestSupport.INFO.replace("test-appkey", "")));
        assertEquals("00000000000000000000000000000000", SpeechManager.getInstance().getGuidStr());
    }
}
