package com.tencent.ai.sdk.tts.split;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextSplitterTest {

    private static final String TEXT = "今天北京天气晴朗，最高气温二十五度，最低气温十二度，空气质量良好，适合户外运动和出行游玩，"
            + "请注意防晒并多喝水。明天有小雨！Mr. Smith paid 1,000 dollars for 3.14 kilos of apples. "
            + "ＡＢＣ电视台说：" + words(70);

    private static String words(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(i == 0 ? "" : " ").append("word").append((char) ('a' + i % 26));
        }
        return sb.toString();
    }

    @Test
    public void longMixedTextIsCutIntoClausesOfTheModesLength() {
        check(TextSplitter.split(TEXT, 0), 60);
        check(TextSplitter.split(TEXT, 1), 30);
    }

    private static void check(Vector<String> clauses, int max) {
        StringBuilder joined = new StringBuilder();
        for (String clause : clauses) {
            joined.append(clause);
            assertTrue(clause, units(clause) <= max);
        }
        // Full-width letters and marks become half-width; nothing is lost or reordered.
        assertEquals(TEXT.replace("ＡＢＣ", "ABC").replace('，', ',').replace('！', '!').replace('：', ':'),
                joined.toString());
        assertTrue(clauses.contains("明天有小雨!"));
        // "Mr." and the digits with a comma or a point stay inside their clause.
        for (String clause : clauses) {
            assertTrue(clause, !clause.endsWith("Mr. ") && !clause.endsWith("1,") && !clause.endsWith("3."));
        }
    }

    /** A Chinese character, a run of letters or digits, and a mark each count one. */
    private static int units(String s) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean word = Character.isLetterOrDigit(c) && !(c >= '\u4e00' && c <= '\u9fa5');
            if (word && i > 0 && Character.isLetterOrDigit(s.charAt(i - 1))
                    && !(s.charAt(i - 1) >= '\u4e00' && s.charAt(i - 1) <= '\u9fa5')) {
                continue;
            }
            if (c != ' ') {
                n++;
            }
        }
        return n;
    }

    @Test
    public void emptyAndPunctuationOnlyTextGiveNoClauses() {
        assertEquals(0, TextSplitter.split("", 0).size());
        assertEquals(0, TextSplitter.split("。，!", 1).size());
    }
}
