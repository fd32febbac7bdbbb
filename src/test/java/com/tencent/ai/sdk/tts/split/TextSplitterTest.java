/*
 * Checks TextSplitter.split, which cuts text into clauses whose length, as counted by units(),
 * stays within a limit per mode: 60 for mode 0 and 30 for mode 1. TEXT mixes Chinese, an English
 * abbreviation, numbers with a comma or a point, full-width letters and a long run of English
 * words. check() joins the clauses back together and compares them with TEXT after full-width
 * marks become half-width. Further tests cut a comma-free run, compare line A's Common.split on
 * it, and cover empty and punctuation-only input.
 */
package com.tencent.ai.sdk.tts.split;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.tencent.ai.sdk.tts.utils.Common;

@RunWith(RobolectricTestRunner.class)
public class TextSplitterTest {

    /**
     * words(70) appends 70 words, far more than either limit, so the English tail must itself be
     * cut.
     */
    private static final String TEXT = "今天北京天气晴朗，最高气温二十五度，最低气温十二度，空气质量良好，适合户外运动和出行游玩，"
            + "请注意防晒并多喝水。明天有小雨！Mr. Smith paid 1,000 dollars for 3.14 kilos of apples. "
            + "ＡＢＣ电视台说：" + words(70);

    private static String words(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // Word i is "word" plus a letter cycling a to z. For example, i = 27 gives "wordb".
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
            // Clauses are joined with nothing between them, so the splitter must keep every space
            // for the exact comparison below to hold.
            joined.append(clause);
            assertTrue(clause, units(clause) <= max);
        }
        // Full-width letters and marks become half-width; nothing is lost or reordered.
        assertEquals(TEXT.replace("ＡＢＣ", "ABC").replace('，', ',').replace('！', '!').replace('：', ':'),
                joined.toString());
        // A clause ends at the exclamation mark, which is now half-width.
        assertTrue(clauses.contains("明天有小雨!"));
        // "Mr." and the digits with a comma or a point stay inside their clause.
        for (String clause : clauses) {
            // For example, a clause ending in "1," would mean "1,000" was cut at its comma.
            assertTrue(clause, !clause.endsWith("Mr. ") && !clause.endsWith("1,") && !clause.endsWith("3."));
        }
    }

    /** A Chinese character, a run of letters or digits, and a mark each count one. */
    private static int units(String s) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean word = Character.isLetterOrDigit(c) && !(c >= '\u4e00' && c <= '\u9fa5');
            // A word character that follows another one continues its run and is not counted. For
            // "Mr. Smith": M counts 1, r is skipped, the point counts 2, the space is ignored, S
            // counts 3, so the total is 3.
            if (word && i > 0 && Character.isLetterOrDigit(s.charAt(i - 1))
                    && !(s.charAt(i - 1) >= '\u4e00' && s.charAt(i - 1) <= '\u9fa5')) {
                continue;
            }
            // Spaces separate runs but never count.
            if (c != ' ') {
                n++;
            }
        }
        return n;
    }

    /** A comma-free run of 72 units (mode 0: pieces of 36, mode 1: of 30), then a short sentence. */
    private static final String RUN = "周末去超市要买东西有苹果、香蕉、橙子、葡萄、西瓜、草莓、牛奶、面包、鸡蛋、大米、"
            + "面条、酱油、白醋、食盐、白糖、青菜、土豆、番茄、黄瓜和一些零食。";

    @Test
    public void aLongRunIsCutIntoPiecesOfAboutHalfItsLength() {
        // The run plus a short sentence gives three pieces: two near-halves of the run, then the
        // sentence whole.
        Vector<String> mode0 = TextSplitter.split(RUN + "记得早点回家。", 0);
        assertEquals(mode0.toString(), 3, mode0.size());
        // The first piece may take 37 units rather than 36.
        assertTrue(mode0.toString(), units(mode0.get(0)) >= 36 && units(mode0.get(0)) <= 37);
        assertEquals("记得早点回家。", mode0.get(2));
        // In mode 1 the run alone gives three pieces.
        Vector<String> mode1 = TextSplitter.split(RUN, 1);
        assertEquals(mode1.toString(), 3, mode1.size());
        for (Vector<String> pieces : java.util.Arrays.asList(mode0, mode1)) {
            for (String piece : pieces) {
                // No piece may be made of punctuation only.
                assertTrue(pieces.toString(), TextSplitter.containsWordChar(piece));
            }
        }
        // Line A's splitter, which online TTS uses, cuts the same run into two halves.
        Vector<String> online = Common.split(RUN, 0);
        assertEquals(online.toString(), 2, online.size());
        // The second half needs only 34 or more, leaving room for how the 72 units fall between
        // the two halves.
        assertTrue(online.toString(), units(online.get(0)) >= 36 && units(online.get(1)) >= 34);
    }

    @Test
    public void emptyAndPunctuationOnlyTextGiveNoClauses() {
        assertEquals(0, TextSplitter.split("", 0).size());
        // Punctuation alone yields no clause, not even an empty one.
        assertEquals(0, TextSplitter.split("。，!", 1).size());
    }
}
