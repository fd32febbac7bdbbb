/*
 * Tests KeyWordsManager directly, with no engine. A keyword list per scene is parsed from JSON,
 * looked up by word text, returned as scene content and removed. Failed parses return -1 and keep
 * the list already set.
 */
package com.tencent.ai.sdk.tvw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyWordsManagerTest {

    /**
     * The second entry is a JSON string that holds an escaped object. The lookup of id 8 below
     * shows that such entries are parsed as well. DefaultThreshold40 is read back through getDt40.
     */
    private static final String WORDS = "{\"Keywords\":["
            + "{\"KeyWordId\":7,\"KeyWord\":\"打开空调\",\"DefaultThreshold36\":36,\"DefaultThreshold40\":40},"
            + "\"{\\\"KeyWordId\\\":8,\\\"KeyWord\\\":\\\"下一首\\\"}\"]}";

    @Test
    public void coverKeywordsAreFoundByTextAndRemoved() throws Exception {
        KeyWordsManager manager = new KeyWordsManager();
        assertEquals(0, manager.setTvwCoverKeyWords(3, WORDS));

        // The lookup reports the scene the word was set under, 3, along with the keyword.
        KeyWordsManager.KeywordResult found = manager.getKeyWordInfo("下一首");
        assertEquals(3, found.sceneId);
        assertEquals(8, found.keyWord.getKeyWordId());
        assertEquals(40, manager.getKeyWordInfo("打开空调").keyWord.getDt40());
        assertNull(manager.getKeyWordInfo("关闭空调"));

        JSONObject scene = new JSONObject(manager.getSceneContent(3));
        // "ScenceId" is the key spelled as the manager writes it.
        assertEquals(3, scene.getInt("ScenceId"));
        assertEquals("打开空调", scene.getJSONArray("KeyList").getJSONObject(0).getString("KeyWord"));
        assertEquals(2, manager.getAllKeyWords().size());

        assertEquals(0, manager.removeKeywords(3));
        assertNull(manager.getKeyWordInfo("下一首"));
        // Removing a scene twice gives -1 the second time, and the emptied scene's content is
        // "{}".
        assertEquals(-1, manager.removeKeywords(3));
        assertEquals("{}", manager.getSceneContent(3));
    }

    @Test
    public void badJsonKeepsTheOldListAndTheWakeWordIsIgnored() {
        KeyWordsManager manager = new KeyWordsManager();
        manager.setTvwCoverKeyWords(1, "{\"Keywords\":[{\"KeyWordId\":1,\"KeyWord\":\"叮当叮当\"},"
                + "{\"KeyWordId\":2,\"KeyWord\":\"暂停\"}]}");

        // Both a missing Keywords array and text that is not JSON are rejected. The next line
        // shows the earlier list still in place.
        assertEquals(-1, manager.setTvwCoverKeyWords(1, "{\"Words\":[]}"));
        assertEquals(-1, manager.setTvwCoverKeyWords(1, "not json"));
        assertEquals(2, manager.getKeyWordInfo("暂停").keyWord.getKeyWordId());
        // Although it was set in the list above, this word is not found, as the test's name says
        // the wake word is ignored.
        assertNull(manager.getKeyWordInfo("叮当叮当"));
        // Empty text finds nothing.
        assertNull(manager.getKeyWordInfo(""));
    }
}
