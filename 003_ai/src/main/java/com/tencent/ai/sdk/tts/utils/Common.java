/*
 * Breaks a text into a list of pieces, and also offers a GBK byte encoder. split first converts
 * full-width characters with dbc. It then runs three passes, and each pass re-tokenises every
 * piece with parseToken: the first cuts at sentence-ending punctuation, the second cuts at commas
 * in pieces longer than a language-dependent limit, and the third cuts by length any piece that is
 * still long. parseToken groups characters into runs of Chinese, letters and digits, plus single
 * punctuation tokens, and folds a following space into the token before it. syntaxWordNumber
 * measures each piece in those tokens, while likeAbbreviation and likeEnglishMonth stop a full
 * stop after an abbreviation, or a comma after a month word, from causing a break. At the end,
 * trailing pieces that hold no Chinese character, letter or digit are dropped.
 */
package com.tencent.ai.sdk.tts.utils;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Holds no instance state: every member is static, and the shown code only reads the two word
 * tables, through likeAbbreviation and likeEnglishMonth.
 */
public class Common {
    private static final String TAG = "Common";

    /**
     * Both limits are measured with syntaxWordNumber, where each Chinese character is one unit and
     * each English word, number or punctuation token is one unit. A piece of more than 40 units
     * goes on to comma splitting in step 2.
     */
    private static final int MAX_ACCEPTABLE_CHINESE_SENTENCE_LEN = 40;  // 普通话最大句子长度
    /**
     * From 60 units on, step 3 cuts a piece by length, and the chunk target there is capped at
     * this value.
     */
    private static final int MIN_FORCE_SPLIT_CHINESE_SENTENCE_LEN = 60; // 普通话强制分句的句子长度

    /**
     * split uses this pair only when lang equals Settings.LANG_ENGLISH; any other lang value keeps
     * the Chinese pair. Because a whole English word counts as one unit, these numbers are word
     * counts.
     */
    private static final int MAX_ACCEPTABLE_ENGLISH_SENTENCE_LEN = 20;  // 英文最大句子长度
    /**
     * An English piece of 30 or more units is force-cut in step 3; for 45 units the chunk target
     * is 45 / 2 = 22.
     */
    private static final int MIN_FORCE_SPLIT_ENGLISH_SENTENCE_LEN = 30; // 英文强制分句的句子长度

    /**
     * Returns the GBK bytes of src, or null when the GBK charset is unavailable; in that case the
     * exception is only printed, not rethrown. A null src throws NullPointerException at getBytes.
     */
    public static byte[] getGbkBuffer(String src) {
        byte[] srcBuffer = null;
        try {
            srcBuffer = src.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return srcBuffer;
    }

    /**
     * Returns a new Vector of pieces, and lang chooses both the length limits and the tokenising
     * passed to parseToken. Every pass rebuilds its pieces by appending token texts in their
     * order, so after dbc the characters are regrouped into pieces rather than rewritten.
     */
    public static Vector<String> split(String src, int lang) {
        // Logging happens before the null check, so a null src is logged as the text null.
        Log.d(TAG, "split: " + src + ',' + lang);

        // 分割后的句子列表
        Vector<String> strResultArray = new Vector<String>();
        // Null or empty input yields an empty Vector rather than null, so callers can iterate the
        // result without checking.
        if (src == null || src.length() <= 0) {
            return strResultArray;
        }

        // These local limits start as the Chinese pair, and only the English branch below replaces
        // them.
        int MAX_ACCEPTABLE_SENTENCE_LEN = MAX_ACCEPTABLE_CHINESE_SENTENCE_LEN;    // 最大句子长度
        int MIN_FORCE_SPLIT_SENTENCE_LEN = MIN_FORCE_SPLIT_CHINESE_SENTENCE_LEN; // 最小强制分句长度

        // 0：中文; 1：英语
        if (lang == Settings.LANG_ENGLISH) {
            MAX_ACCEPTABLE_SENTENCE_LEN = MAX_ACCEPTABLE_ENGLISH_SENTENCE_LEN;
            MIN_FORCE_SPLIT_SENTENCE_LEN = MIN_FORCE_SPLIT_ENGLISH_SENTENCE_LEN;
        }

        // 全角转半角
        src = dbc(src);
        Log.d(TAG, "split: dbc:" + src);

        // Step 1 starts from a one-element list that holds the whole converted text.
        strResultArray.add(src);

        // step1：按照 "?!;？！；。" 分句
        // .也可以用来分句，但是要考虑一些特例。
        Log.d(TAG, "split by ?!;？！；。");
        // Each step reads the previous list as sentenceArray and fills a fresh strResultArray.
        // Steps 2 and 3 repeat this swap, so the passes chain without sharing any token vectors.
        Vector<String> sentenceArray = strResultArray;
        strResultArray = new Vector<String>();
        for (int i = 0; i < sentenceArray.size(); ++i) {
            String text = sentenceArray.elementAt(i);

            // 获取句子结构
            Vector<Token> tokenArray = parseToken(text, lang);

            // 先把标记为句尾的地方打上标记
            for (int j = 0; j < tokenArray.size(); ++j) {
                // Sentence ends are first flagged on tokens and then applied by the join loop
                // below. A flagged token closes the piece it belongs to, so punctuation stays at
                // the end of the piece before it.
                Token tkn = tokenArray.elementAt(j);
                Token last_tkn = null;
                if (j > 0) {
                    last_tkn = tokenArray.elementAt(j - 1);
                }
                // Flagging the final token makes sure the join loop also emits the text after the
                // last separator.
                if (j == tokenArray.size() - 1) {
                    // 最后一个词语，肯定是句尾，断开
                    tkn.setSentenceEnd(true);
                } else if (tkn.getType() == Token.TOKEN_SYMBOL && tkn.getText().length() > 0) {
                    // The separator is read with charAt(0) because parseToken may have appended a
                    // following space to a punctuation token, so a token such as '? ' still
                    // splits. After dbc, the full-width ？！； in this list are already ?!; while 。
                    // lies outside the converted range and is kept as it is.
                    String separator_list = "?!;？！；。";
                    char sep = tkn.getText().charAt(0);
                    // A full stop breaks only when a space follows it, so 3.14 or a.b stay whole.
                    // Even with a space, it does not break when the token right before it is an
                    // English word with no trailing blank that passes likeAbbreviation. For
                    // example, 'Mr. Smith' stays together, because 'Mr.' is a capitalised word
                    // with no inner capital.
                    if (separator_list.indexOf(sep) != -1) {
                        // 如果在list列表中，那么就分句
                        tkn.setSentenceEnd(true);
                    } else if (sep == '.' && tkn.isEndWithBlank()) {
                        // 如果后面有空格，那么需要进一步判断
                        // 简化的规则：如果前面是缩写词，那么不分句，否则分句
                        if (last_tkn != null && last_tkn.getType() == Token.TOKEN_ENGLISH &&
                                !last_tkn.isEndWithBlank() && likeAbbreviation(last_tkn.getText() + '.')
                        ) {
                            // 不断句
                        } else {
                            // 断句
                            tkn.setSentenceEnd(true);
                        }
                    }
                }
            }

            // 根据分句标记，把多个token连接成句子
            StringBuffer text_str = new StringBuffer("");
            // Joins the tokens back into pieces. Because the last token is always flagged,
            // text_str is empty when the loop ends and nothing is left behind.
            for (int j = 0; j < tokenArray.size(); ++j) {
                Token tkn = tokenArray.elementAt(j);
                text_str.append(tkn.getText());

                if (tkn.isSentenceEnd()) {
                    strResultArray.add(text_str.toString());
                    text_str = new StringBuffer("");
                }
            }
        }

        // step2：按照 "，,". 如果超过一定长度，可以继续分句。
        Log.d(TAG, "split by ,，");

        // Step 2 re-tokenises each piece from step 1, because the token vectors from step 1 are
        // not kept.
        sentenceArray = strResultArray;
        strResultArray = new Vector<String>();
        for (int i = 0; i < sentenceArray.size(); ++i) {
            String text = sentenceArray.elementAt(i);
            Vector<Token> tokenArray = parseToken(text, lang);

            // 计算句子长度
            int syntax_word = syntaxWordNumber(tokenArray);
            // Pieces at or below the limit pass through unchanged. A Chinese piece of 40 units
            // stays whole, while one of 41 units is examined for commas.
            if (syntax_word <= MAX_ACCEPTABLE_SENTENCE_LEN) {
                // 可以接受的句子长度，不断句
                strResultArray.add(text);
                continue;
            } else {
                // 需要进一步分句
                for (int j = 0; j < tokenArray.size(); ++j) {
                    Token tkn = tokenArray.elementAt(j);
                    // Both neighbours are needed because a comma with a NUMBER token on each side,
                    // as in 1,000 or 1, 000, is never a break. A comma at index 0 has no left
                    // neighbour and therefore always breaks.
                    Token last_tkn = null, next_tkn = null;
                    if (j > 0) {
                        last_tkn = tokenArray.elementAt(j - 1);
                    }
                    if (j < tokenArray.size() - 1) {
                        next_tkn = tokenArray.elementAt(j + 1);
                    }

                    // 先把标记为句尾的地方打上标记
                    if (j == tokenArray.size() - 1) {
                        // 最后一个词语，肯定是句尾，断开
                        tkn.setSentenceEnd(true);
                    } else if (tkn.getType() == Token.TOKEN_SYMBOL && tkn.getText().length() > 0) {
                        // 下面的标点符号，需要结合前后文来进行断句
                        // ， ,
                        if (tkn.getText().charAt(0) == '，') {
                            // 要保证逗号的前后都是数字才不分句，否则都需要分句
                            // 标记为句尾词语，那么下一个词语必然是句首
                            if (last_tkn == null || last_tkn.getType() != Token.TOKEN_NUMBER ||
                                    next_tkn == null || next_tkn.getType() != Token.TOKEN_NUMBER) {
                                tkn.setSentenceEnd(true);
                            }
                        } else if (tkn.getText().charAt(0) == ',') {
                            // 要保证逗号的前后都是数字才不分句，否则都需要分句
                            if (last_tkn == null || last_tkn.getType() != Token.TOKEN_NUMBER ||
                                    next_tkn == null || next_tkn.getType() != Token.TOKEN_NUMBER) {
                                // 如果后面有空格，那么需要进一步判断
                                // 如果后面有空格，前面的单词是月份，那么后面的纯数字代表一个日期，可以不分句
                                if (tkn.isEndWithBlank() && last_tkn != null && last_tkn.getType() == Token.TOKEN_ENGLISH &&
                                        !last_tkn.isEndWithBlank() && likeEnglishMonth(last_tkn.getText()) &&
                                        next_tkn != null && next_tkn.getType() == Token.TOKEN_NUMBER) {
                                } else {
                                    // An ASCII comma breaks except between two numbers, or in this
                                    // pattern: a month word with no space before the comma, a
                                    // space after it, then a number. likeEnglishMonth ignores
                                    // case, so 'june' counts as a month word just as 'June' does.
                                    tkn.setSentenceEnd(true);
                                }
                            }
                        }
                    }
                }

                // 组合新句子
                StringBuffer text_str = new StringBuffer("");
                for (int j = 0; j < tokenArray.size(); ++j) {
                    Token tkn = tokenArray.elementAt(j);
                    text_str.append(tkn.getText());

                    // Because the comma token is the one flagged, it ends the piece before it,
                    // together with any space folded into it, and the next piece starts at the
                    // following word.
                    if (tkn.isSentenceEnd()) {
                        strResultArray.add(text_str.toString());
                        text_str = new StringBuffer("");
                    }
                }
            }
        }

        // step3：按照长度进行断句
        Log.d(TAG, "split by length");

        // Step 3 handles pieces that are still long after comma splitting, such as a long run of
        // Chinese with no punctuation, by cutting only at token boundaries.
        sentenceArray = strResultArray;
        strResultArray = new Vector<String>();
        for (int i = 0; i < sentenceArray.size(); ++i) {
            String text = sentenceArray.elementAt(i);
            Vector<Token> tokenArray = parseToken(text, lang);

            // 计算句子长度
            int syntax_word = syntaxWordNumber(tokenArray);
            // Below the force limit a piece is kept even if it went past the step-2 limit. Chinese
            // pieces of 41 to 59 units and English pieces of 21 to 29 units can therefore stay
            // uncut.
            if (syntax_word < MIN_FORCE_SPLIT_SENTENCE_LEN) {
                // 可以接受的句子长度，不断句
                strResultArray.add(text);
                continue;
            } else {
                // 需要分句
                int required_length = syntax_word / 2;
                // The target is half the unit count, capped at the force limit. For example, 70
                // Chinese units give 35, while 150 give 75, which is cut to 60. The cap only takes
                // effect from 122 units on, since 121 / 2 = 60.
                if (required_length > MIN_FORCE_SPLIT_SENTENCE_LEN) {
                    required_length = MIN_FORCE_SPLIT_SENTENCE_LEN;
                }
                // cnt holds the units collected in the chunk being built, and it is reset to zero
                // after each flush.
                int cnt = 0;
                StringBuffer text_str = new StringBuffer("");
                for (int j = 0; j < tokenArray.size(); ++j) {
                    Token tkn = tokenArray.elementAt(j);
                    text_str.append(tkn.getText());
                    // A Chinese run adds its whole length at once and is never divided, so a chunk
                    // can go past the target. With a target of 35, a chunk at 30 that receives a
                    // 10-character run is flushed at 40.
                    if (tkn.getType() == Token.TOKEN_CHINESE) {
                        cnt += tkn.getText().length();
                    } else {
                        // Every other token adds one: a word, a number, or a single punctuation
                        // mark together with any folded space. This matches the count in
                        // syntaxWordNumber.
                        ++cnt;
                    }

                    // 超过一定长度，可以添加到句子数组了
                    if (cnt >= required_length || j == tokenArray.size() - 1) {
                        // A chunk is flushed once it reaches the target, or when the last token is
                        // reached, so the final chunk can be shorter than the target.
                        strResultArray.add(text_str.toString());
                        text_str = new StringBuffer("");
                        cnt = 0;
                    }
                }                
            }
        }

        // 去掉末尾不合格的语句
        while (strResultArray.size() > 0 && !isValidSentence(strResultArray.lastElement())) {
            // While the final piece fails isValidSentence, an element equal to it is removed. The
            // result therefore never ends in a piece made only of punctuation or spaces. For
            // example, '你好。！' splits into '你好。' and '！', and '！' is dropped.
            strResultArray.removeElement(strResultArray.lastElement());
        }

        // The list can be empty, for instance when the input holds only punctuation and spaces.
        return strResultArray;
    }

    /**
     * Accepts text that holds at least one character in U+4E00 to U+9FA5, or one character that
     * Character.isLetterOrDigit accepts. Text made only of punctuation or spaces, and empty text,
     * is rejected. A null text throws NullPointerException at length().
     */
    public static boolean isValidSentence(String text) {
        if (text.length() <= 0) {
            return false;
        }
        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            if ('\u4e00' <= ch && ch <= '\u9fa5') {
                return true;
            }
            // Character.isLetterOrDigit also accepts letters and digits of other scripts, so a
            // piece holding only Japanese kana counts as valid.
            if (Character.isLetterOrDigit(ch)) {
                return true;
            }
        }
        return false;
    }

    // 全角转换为半角
    // 将全角空格、全角字符区间转换，其他不变
    private static String dbc(String src) {
        // Works on a copy of the characters in one pass and converts each character once, so text
        // that is already half-width comes back unchanged.
        char[] c = src.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // 12288 is U+3000, the ideographic space. Mapping it to an ASCII space lets parseToken
            // fold it like any other space.
            if (c[i] == 12288) { // 全角空格
                c[i] = (char) 32;
                continue;
            }
            // 65281 to 65374 (U+FF01 to U+FF5E) are the full-width forms of ASCII ! to ~, and
            // subtracting 65248 (0xFEE0) gives the ASCII character. For example, 65281 '！' becomes
            // 33 '!' and 65292 '，' becomes 44 ','.
            if (c[i] > 65280 && c[i] < 65375) { // 其他全角字符
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    // 获取句子的结构。每一个字符划分到不同的类别。（中文、英文、数字、标点）
    // 类别：0 中文，1 英文，3 数字，4 标点
    private static Vector<Token> parseToken(String text, int lang) {
        String special_punctuation = "!?.,;！？。；，";
        Vector<Token> tokenArray = new Vector<Token>();
        Token tkn = null;
        // Each character is classed in this order: listed punctuation, CJK in U+4E00 to U+9FA5,
        // digit, letter, and then anything else, such as spaces, quotes, brackets or newlines, as
        // a symbol. The class is then compared with the current token's type to decide whether to
        // extend that token or start a new one.
        for (int i = 0; i < text.length(); ++i) {
            int type;

            char ch = text.charAt(i);
            if (special_punctuation.indexOf(ch) != -1) {
                type = Token.TOKEN_SYMBOL;
            } else if (ch >= '\u4e00' && ch <= '\u9fa5') {
                type = Token.TOKEN_CHINESE;
            } else if (Character.isDigit(ch)) {
                // Character.isDigit also accepts non-ASCII digits, which then join NUMBER runs.
                type = Token.TOKEN_NUMBER;
            } else if (Character.isLetter(ch)) {
                // Letters include non-Latin scripts and CJK characters outside U+4E00 to U+9FA5,
                // and these become ENGLISH tokens.
                type = Token.TOKEN_ENGLISH;
            } else {
                type = Token.TOKEN_SYMBOL;
            }

            // tkn is null at the start and right after a symbol has been stored. A fresh Token has
            // no text, and every branch below stores a token only if its text is not empty, so an
            // empty token is never stored.
            if (tkn == null) {
                tkn = new Token();
            }

            // Runs of the same non-symbol class grow one character at a time; for example,
            // 'abc123' yields 'abc' and '123'.
            if (tkn.getType() == type && type != Token.TOKEN_SYMBOL) {
                // 累计类别相同的字符，断句时是最小的可断句的单位
                tkn.append(ch);
            } else if (tkn.getType() == type && type == Token.TOKEN_SYMBOL) {
                // 标点符号，每个字符都是一个词语
                if (tkn.getText().length() > 0) {
                    // Reached when the open token is a symbol started by the else branch. That
                    // symbol is stored first, then the new one is stored at once and tkn is
                    // cleared, so ',,' gives two tokens and symbols never merge.
                    tokenArray.add(tkn);
                }

                tkn = new Token();
                tkn.setType(type);
                tkn.append(ch);

                tokenArray.add(tkn);
                tkn = null;
            } else {
                // 不同字符类别，已经找到了一个词语，需要存入数组
                if (tkn.getText().length() > 0) {
                    // A change of class closes the open token. A symbol started here is stored
                    // only when the next character arrives or when the text ends.
                    tokenArray.add(tkn);
                }
                tkn = new Token();
                tkn.setType(type);
                tkn.append(ch);
            }

            // Stores the last open token. After the symbol branch, tkn is null and its token is
            // already stored, which the null check allows for.
            if (i == text.length() - 1) {
                // 最后一个词语，需要添加到数组里
                if (tkn != null && tkn.getText().length() > 0) {
                    tokenArray.add(tkn);
                }
            }
        }

        // 设置token的语言
        for (int i = 0; i < tokenArray.size() - 1; ++i) {
            // Sets lang on the tokens whenever the list has at least two. It also folds each token
            // that is exactly one space into the token before it and marks that token as ending
            // with a blank. For example, 'Mr', '.', ' ', 'Smith' become 'Mr', '. ', 'Smith'.
            tkn = tokenArray.elementAt(i);
            Token next_tkn = tokenArray.elementAt(i + 1);
            tkn.setLang(lang);
            next_tkn.setLang(lang);

            // 清理空白字符
            if (next_tkn.getText().length() == 1 && next_tkn.getText().charAt(0) == ' ') {
                // Only a one-character ' ' token is folded. Tabs and newlines stay as their own
                // symbol tokens, and a space token at index 0 never becomes part of an earlier
                // token.
                tkn.append(next_tkn.getText().charAt(0));
                tkn.setEndWithBlank(true);
                // After the removal, the same index is checked again, because the decrement
                // cancels the loop's ++i. Several spaces in a row therefore all fold into one
                // token, so 'end.   Next' gives a '.   ' token.
                tokenArray.removeElementAt(i + 1);
                // 合并后重新检查当前词语
                --i;
            }
        }
        return tokenArray;
    }

    // 计算一个句子里，词语的数量。中文按字数来算，英文单词、数字各算一个。
    // 标点符号也按一个字计算。
    private static int syntaxWordNumber(Vector<Token> tokenArray) {
        // Folded spaces add nothing. For example, '你好, world 42' has the tokens '你好', ', ', 'world
        // ', '42' and counts 2 + 1 + 1 + 1 = 5. Types other than the four counted here add zero,
        // and parseToken only produces these four.
        int word_number = 0;
        for (int i = 0; i < tokenArray.size(); ++i) {
            Token tkn = tokenArray.elementAt(i);

            if (tkn.getType() == Token.TOKEN_CHINESE) {
                word_number += tkn.getText().length();
            } else if (tkn.getType() == Token.TOKEN_ENGLISH || tkn.getType() == Token.TOKEN_NUMBER ||
                    tkn.getType() == Token.TOKEN_SYMBOL) {
                ++word_number;
            }
        }
        return word_number;
    }

    /**
     * likeAbbreviation compares this table with case-sensitive equals, using its candidate with
     * all dots removed and a single '.' appended. The order of entries and any repeated entries do
     * not change the result.
     */
    private static String[] gSpeicalAbbreviationList = new String[]{
            "abbrev.",

            "Abbrev.",

            "Abd.",

            "Aberd.",

            "Aberdeensh.",

            "Abol.",

            "Aborig.",

            "Abp.",

            "Abr.",

            "Abridg.",

            "Abridgem.",

            "absol.",

            "Absol.",

            "Abst.",

            "abstr.",

            "Abstr.",

            "Acad.",

            "acc.",

            "Accept.",

            "Accomm.",

            "Accompl.",

            "Accs.",

            "Acct.",

            "Accts.",

            "accus.",

            "Achievem.",

            "A.D.",

            "Add.",

            "Addit.",

            "Addr.",

            "Adm.",

            "Admir.",

            "Admon.",

            "Admonit.",

            "Adv.",

            "Adv.",

            "Adv.",

            "Adv.",

            "Advancem.",

            "advb.",

            "Advert.",

            "Advoc.",

            "advs.",

            "Advt.",

            "Advts.",

            "Aerodynam.",

            "Aeronaut.",

            "Aff.",

            "Affect.",

            "Affect.",

            "Afr.",

            "Agric.",

            "Alch.",

            "Alg.",

            "Alleg.",

            "Allit.",

            "Alm.",

            "Alph.",

            "alt.",

            "Amer.",

            "Anal.",

            "Analyt.",

            "Anat.",

            "Anc.",

            "Anecd.",

            "Ang.",

            "Angl.",

            "Anglo-Ind.",

            "Anim.",

            "Ann.",

            "Anniv.",

            "Annot.",

            "Anon.",

            "Answ.",

            "Ant.",

            "Anthrop.",

            "Anthropol.",

            "Antiq.",

            "Apoc.",

            "Applic.",

            "Apr.",

            "Arab.",

            "Arb.",

            "Arch.",

            "Archaeol.",

            "Archipel.",

            "Archit.",

            "Argt.",

            "Arith.",

            "Arithm.",

            "Arrangem.",

            "art.",

            "Artic.",

            "Artific.",

            "Artill.",

            "Ashm.",

            "Assemb.",

            "Assoc.",

            "Assyriol.",

            "Astr.",

            "Astrol.",

            "Att.",

            "Attrib.",

            "Aug.",

            "Austral.",

            "Auth.",

            "Ayrsh.",

            "Bedford.",

            "Bedfordsh.",

            "bef.",

            "Belg.",

            "Berks.",

            "Berksh.",

            "Berw.",

            "Berwicksh.",

            "betw.",

            "Bibliogr.",

            "Biog.",

            "Bk.",

            "Bks.",

            "Bord.",

            "Bp.",

            "Braz.",

            "Brit.",

            "Bucks.",

            "Build.",

            "Bull.",

            "Bur.",

            "Cal.",

            "Calc.",

            "Calend.",

            "Calif.",

            "Calligr.",

            "Camb.",

            "Cambr.",

            "Campanol.",

            "Canad.",

            "Canterb.",

            "Capt.",

            "Catal.",

            "Catech.",

            "Cath.",

            "cent.",

            "Cent.",

            "Cent.",

            "Ceram.",

            "Cert.",

            "Certif.",

            "Ch.",

            "Chamb.",

            "Char.",

            "Charac.",

            "Chas.",

            "Chesh.",

            "Chr.",

            "Chronol.",

            "Circ.",

            "Class.",

            "Classif.",

            "Climatol.",

            "Clin.",

            "Coll.",

            "Colloq.",

            "Comb.",

            "comb. form",

            "Combs.",

            "Commandm.",

            "Commend.",

            "Commerc.",

            "Commiss.",

            "Comm. Law",

            "Commonw.",

            "Communic.",

            "Comp. Anat.",

            "compar.",

            "Compar.",

            "Compend.",

            "compl.",

            "Compl.",

            "Compos.",

            "Conc.",

            "Conch.",

            "Concl.",

            "Conf.",

            "Conf.",

            "Confid.",

            "Confl.",

            "Confut.",

            "Congr.",

            "Congreg.",

            "Congress.",

            "Conn.",

            "cons.",

            "Consc.",

            "Consecr.",

            "Consid.",

            "Consol.",

            "Contemp.",

            "Contempl.",

            "contempt.",

            "Contend.",

            "Content.",

            "Contin.",

            "Contradict.",

            "Contrib.",

            "Conv.",

            "Convent.",

            "Conversat.",

            "Convoc.",

            "Cornw.",

            "Coron.",

            "Corr.",

            "corresp.",

            "Counc.",

            "Courtsh.",

            "cpd.",

            "Craniol.",

            "Craniom.",

            "Crim.",

            "Crim. Law",

            "Crit.",

            "Crit.",

            "Crt.",

            "Crts.",

            "Cryptogr.",

            "Cumb.",

            "Cumberld.",

            "Cumbld.",

            "Dau.",

            "D.C.",

            "Deb.",

            "Dec.",

            "Declar.",

            "Def.",

            "Deliv.",

            "Demonstr.",

            "Dep.",

            "Depred.",

            "Depredat.",

            "Dept.",

            "Derbysh.",

            "Descr.",

            "Devel.",

            "Devonsh.",

            "Dial.",

            "Dict.",

            "Direct.",

            "Disc.",

            "Discipl.",

            "Discov.",

            "Discrim.",

            "Discuss.",

            "Diss.",

            "Dist.",

            "Distemp.",

            "Distill.",

            "Distrib.",

            "Div.",

            "Div.",

            "Divers.",

            "Dk.",

            "Doc.",

            "Doctr.",

            "Domest.",

            "Durh.",

            "dyslog.",

            "E. Afr.",

            "E. Angl.",

            "E. Anglian",

            "East Ind.",

            "Eccl.",

            "Eccles.",

            "Eccl. Hist.",

            "Eccl. Law",

            "ed.",

            "Ed.",

            "E.D.D.",

            "Edin.",

            "Edinb.",

            "Educ.",

            "Edw.",

            "E.E.T.S.",

            "Egypt.",

            "Egyptol.",

            "E. Ind.",

            "Elem.",

            "Eliz.",

            "Elizab.",

            "ellipt.",

            "Embryol.",

            "Eng.",

            "Engin.",

            "Englishw.",

            "Enq.",

            "Enthus.",

            "Ep.",

            "Epil.",

            "Episc.",

            "Epist.",

            "Epit.",

            "Equip.",

            "erron.",

            "esp.",

            "Ess.",

            "Essent.",

            "Establ.",

            "Ethnol.",

            "etym.",

            "etymol.",

            "Eval.",

            "Evang.",

            "Even.",

            "Evid.",

            "Ex. doc.",

            "Exalt.",

            "Exam.",

            "exc.",

            "Exch.",

            "Exch.",

            "Exec.",

            "Exec.",

            "Exerc.",

            "Exped.",

            "Explan.",

            "Explic.",

            "Explor.",

            "Farew.",

            "Feb.",

            "fem.",

            "Ff.",

            "Fifesh.",

            "fig.",

            "Footpr.",

            "Forfarsh.",

            "Fortif.",

            "Fortn.",

            "Found.",

            "Fratern.",

            "freq.",

            "Friendsh.",

            "Fund.",

            "Furnit.",

            "Gastron.",

            "Gaz.",

            "Gd.",

            "Geo.",

            "Geog.",

            "Geogr.",

            "Geol.",

            "Geom.",

            "Geomorphol.",

            "Ger.",

            "gerund.",

            "Glac.",

            "Glasg.",

            "Glos.",

            "Gloss.",

            "Glouc.",

            "Gloucestersh",

            "Gosp.",

            "Gov.",

            "Govt.",

            "Gr.",

            "Gram.",

            "Gramm.",

            "Gt.",

            "Gynaecol.",

            "Haematol.",

            "Hampsh.",

            "Handbk.",

            "Hants.",

            "Heb.",

            "Hen.",

            "Her.",

            "Herb.",

            "Heref.",

            "Hereford.",

            "Herefordsh.",

            "Hertfordsh.",

            "Hierogl.",

            "hist.",

            "Hist.",

            "Histol.",

            "Hom.",

            "Horol.",

            "Hort.",

            "Hosp.",

            "Househ.",

            "Housek.",

            "Husb.",

            "Hydraul.",

            "Hydrol.",

            "Ichth.",

            "Icthyol.",

            "Ideol.",

            "Idol.",

            "Illustr.",

            "Imag.",

            "imit.",

            "Immunol.",

            "Inaug.",

            "Inclos.",

            "indef.",

            "indic.",

            "indir.",

            "Industr.",

            "Industr. Rel",

            "infin.",

            "infl.",

            "Infl.",

            "Innoc.",

            "Inorg.",

            "Inq.",

            "Inst.",

            "instr.",

            "Instr.",

            "int.",

            "Intell.",

            "Intellect.",

            "Interc.",

            "interj.",

            "Interl.",

            "Internat.",

            "Interpr.",

            "interrog.",

            "intr.",

            "intrans.",

            "Intro.",

            "Introd.",

            "Inv.",

            "Invent.",

            "Invent.",

            "Invertebr.",

            "Invert. Zool",

            "Investig.",

            "Investm.",

            "Invoc.",

            "Ir.",

            "Irel.",

            "iron.",

            "irreg.",

            "Ital.",

            "Jahrb.",

            "Jam.",

            "Jan.",

            "Jap.",

            "Jas.",

            "Jrnl.",

            "Jrnls.",

            "Jul.",

            "Jun.",

            "Jurisd.",

            "Jurisdict.",

            "Jurispr.",

            "Justif.",

            "Justific.",

            "Kent.",

            "Kgs.",

            "Kingd.",

            "Knowl.",

            "Kpr.",

            "Lab.",

            "Lam.",

            "Lament",

            "Lament.",

            "Lanc.",

            "Lancash.",

            "Lancs.",

            "Lang.",

            "Langs.",

            "Lat.",

            "Ld.",

            "Lds.",

            "Lect.",

            "Leechd.",

            "Leg.",

            "Leicest.",

            "Leicester.",

            "Leicestersh.",

            "Leics.",

            "Let.",

            "Lett.",

            "Lev.",

            "Lex.",

            "Libr.",

            "Limnol.",

            "Lincolnsh.",

            "Lincs.",

            "Ling.",

            "Linn.",

            "lit.",

            "Lit.",

            "Lithogr.",

            "Lithol.",

            "Liturg.",

            "Lond.",

            "Macc.",

            "Mach.",

            "Mag.",

            "Magn.",

            "Mal.",

            "Man.",

            "Managem.",

            "Manch.",

            "Manip.",

            "Manuf.",

            "Mar.",

            "masc.",

            "Mass.",

            "Math.",

            "Matt.",

            "Meas.",

            "Measurem.",

            "Mech.",

            "med.",

            "Med.",

            "Medit.",

            "Mem.",

            "Merc.",

            "Metall.",

            "Metallif.",

            "Metallogr.",

            "Metallogr.",

            "Metamorph.",

            "Metaph.",

            "metaphor.",

            "Meteorol.",

            "Meth.",

            "Metrop.",

            "Mex.",

            "Mich.",

            "Microbiol.",

            "Microsc.",

            "Mil.",

            "Milit.",

            "Min.",

            "Mineral.",

            "Misc.",

            "Miscell.",

            "mispr.",

            "Mod.",

            "Monum.",

            "Morphol.",

            "Mtg.",

            "Mts.",

            "Munic.",

            "Munif.",

            "Munim.",

            "Mus.",

            "Mus.",

            "Myst.",

            "Myth.",

            "Mythol.",

            "N. Afr.",

            "N. Amer.",

            "Narr.",

            "Narrat.",

            "Nat.",

            "Nat. Hist.",

            "Nat. Philos.",

            "Nat. Sci.",

            "Naut.",

            "Nav.",

            "Nav.",

            "Navig.",

            "N. Carolina",

            "N. Dakota",

            "N.E.",

            "N.E.D.",

            "Neighb.",

            "Nerv.",

            "Neurol.",

            "Neurosurg.",

            "New Hampsh.",

            "Newc.",

            "Newspr.",

            "N. Ir.",

            "N. Irel.",

            "No.",

            "nom.",

            "Non-conf.",

            "nonce-wd.",

            "Nonconf.",

            "Norf.",

            "Northamptons",

            "Northants.",

            "Northumb.",

            "Northumbld.",

            "Northumbr.",

            "Norw.",

            "Norweg.",

            "Notts.",

            "Nov.",

            "N.S.W.",

            "N.T.",

            "Nucl.",

            "Num.",

            "Numism.",

            "N.W.",

            "N.Y.",

            "N.Z.",

            "Obad.",

            "Obed.",

            "Obj.",

            "obl.",

            "obs.",

            "Obs.",

            "Observ.",

            "Obstet.",

            "Obstetr.",

            "Obstetr. Med",

            "occas.",

            "Occas.",

            "Occup.",

            "Occurr.",

            "Oceanogr.",

            "Oct.",

            "O.E.D.",

            "Off.",

            "Offic.",

            "Okla.",

            "Ont.",

            "Ophthalm.",

            "Ophthalmol.",

            "Oppress.",

            "Opt.",

            "Orac.",

            "Ord.",

            "Ord.",

            "Org.",

            "Organ. Chem.",

            "Org. Chem.",

            "orig.",

            "Orig.",

            "Orkn.",

            "Ornith.",

            "Orthogr.",

            "O.T.",

            "Outl.",

            "Oxf.",

            "Oxfordsh.",

            "Oxon.",

            "Pa.",

            "Palaeobot.",

            "Palaeogr.",

            "Palaeont.",

            "Palaeontol.",

            "Paraphr.",

            "Parasitol.",

            "Parl.",

            "Parnass.",

            "Peculat.",

            "Penins.",

            "Perf.",

            "perh.",

            "Periodontol.",

            "pers.",

            "Pers.",

            "Pers.",

            "Persec.",

            "personif.",

            "Perthsh.",

            "Pet.",

            "Petrogr.",

            "Petrol.",

            "pf.",

            "Pharm.",

            "Pharmaceut.",

            "Pharmacol.",

            "Philad.",

            "Philem.",

            "Philipp.",

            "Philol.",

            "Philos.",

            "Phoen.",

            "phonet.",

            "Phonol.",

            "Photog.",

            "Photogr.",

            "phr.",

            "Phrenol.",

            "Phys.",

            "Physical Che.",

            "Physical Geo.",

            "Physiogr.",

            "Physiol.",

            "Poet.",

            "Pol.",

            "Pol. Econ.",

            "Polit.",

            "Polytechn.",

            "Pop.",

            "Porc.",

            "Port.",

            "Posth.",

            "Postm.",

            "Pott.",

            "Pract.",

            "Pract.",

            "prec.",

            "pred.",

            "Predict.",

            "Preh.",

            "Prerog.",

            "Pres.",

            "Presb.",

            "Presb.",

            "Preserv.",

            "Prim.",

            "Princ.",

            "Print.",

            "priv.",

            "prob.",

            "Probab.",

            "Probl.",

            "Proc.",

            "Prod.",

            "Prol.",

            "pron.",

            "pron.",

            "pronunc.",

            "Pronunc.",

            "prop.",

            "Prop.",

            "propr.",

            "Pros.",

            "Prov.",

            "Provid.",

            "Provinc.",

            "Provis.",

            "Psych.",

            "Psychoanal.",

            "Psychoanalyt",

            "Psychol.",

            "Psychopathol.",

            "Pt.",

            "Publ.",

            "Purg.",

            "Q. Eliz.",

            "Qld.",

            "Quantum Mech.",

            "Queen’s Benc.",

            "quot.",

            "quots.",

            "Radiol.",

            "R.A.F.",

            "Reas.",

            "Reb.",

            "Rebell.",

            "Rec.",

            "Reclam.",

            "Recoll.",

            "Redempt.",

            "redupl.",

            "Ref.",

            "Ref.",

            "refash.",

            "refl.",

            "Refl.",

            "Refus.",

            "Refut.",

            "Reg.",

            "Regic.",

            "Regist.",

            "Regr.",

            "Rel.",

            "Relig.",

            "Reminisc.",

            "Remonstr.",

            "Renfrewsh.",

            "Rep.",

            "repr.",

            "Reprod.",

            "Rept.",

            "Repub.",

            "Res.",

            "Resid.",

            "Ret.",

            "Retrosp.",

            "Revol.",

            "Rhet.",

            "rhet.",

            "Rhode Isl.",

            "Rich.",

            "R.N.",

            "Rom.",

            "Rom. Antiq.",

            "Ross-sh.",

            "Roxb.",

            "Roy.",

            "Rudim.",

            "Russ.",

            "S. Afr.",

            "Sam.",

            "Sask.",

            "Sat.",

            "Sax.",

            "Sch.",

            "Sci.",

            "Scot.",

            "Scotl.",

            "Script.",

            "Sculpt.",

            "S. Dakota",

            "S.E.",

            "Seismol.",

            "Sel.",

            "Sel. comm.",

            "Select.",

            "Sept.",

            "Ser.",

            "Serm.",

            "Sess.",

            "Settlem.",

            "Sev.",

            "Shakes.",

            "Shaks.",

            "Sheph.",

            "Shetl.",

            "Shropsh.",

            "sing.",

            "Soc.",

            "Sociol.",

            "Som.",

            "Sonn.",

            "Span.",

            "Spec.",

            "Spec.",

            "Specif.",

            "Specim.",

            "Spectrosc.",

            "St.",

            "Staff.",

            "Stafford.",

            "Staffordsh.",

            "Staffs.",

            "Stand.",

            "Stat.",

            "Statist.",

            "str.",

            "Stratigr.",

            "Struct.",

            "S.T.S.",

            "Stud.",

            "Subscr.",

            "Subscript.",

            "Suff.",

            "Suppl.",

            "Supplic.",

            "Suppress.",

            "Surg.",

            "Surv.",

            "S.W.",

            "syll.",

            "Symmetr.",

            "Symp.",

            "Syst.",

            "Taxon.",

            "techn.",

            "Techn.",

            "Technol.",

            "Tel.",

            "Telecomm.",

            "Telegr.",

            "Telegr.",

            "Teleph.",

            "Teratol.",

            "Terminol.",

            "Terrestr.",

            "Test.",

            "Textbk.",

            "Theat.",

            "Theatr.",

            "Theol.",

            "Theoret.",

            "Thermonucl.",

            "Thes.",

            "Thess.",

            "Tim.",

            "Tit.",

            "Topogr.",

            "Trad.",

            "Trag.",

            "trans.",

            "Trans.",

            "transf.",

            "transl.",

            "Transl.",

            "Trav.",

            "Treas.",

            "Treat.",

            "Treatm.",

            "Trib.",

            "Trig.",

            "Trigonom.",

            "Trop.",

            "Troub.",

            "Troubl.",

            "Typog.",

            "Typogr.",

            "U.K.",

            "ult.",

            "Univ.",

            "unkn.",

            "Unnat.",

            "Unoffic.",

            "unstr.",

            "Urin.",

            "U.S.",

            "U.S.A.F.",

            "U.S.S.R.",

            "Utilit.",

            "Va.",

            "Vac.",

            "Valedict.",

            "Veg.",

            "Veg. Phys.",

            "Veg. Physiol",

            "Venet.",

            "Vertebr.",

            "Vet. Med.",

            "Vet. Path.",

            "Vet. Sci.",

            "Vet. Surg.",

            "Vic.",

            "Vict.",

            "Vind.",

            "Vindic.",

            "Virg.",

            "Virol.",

            "Voc.",

            "Vocab.",

            "Vol.",

            "Vols.",

            "Vulg.",

            "Vulg.",

            "W. Afr.",

            "Warwicksh.",

            "Wd.",

            "Westm.",

            "Westmld.",

            "Westmorld.",

            "Westmrld.",

            "Will.",

            "Wilts.",

            "Wiltsh.",

            "W. Ind.",

            "W. Indies",

            "Wis.",

            "Wisd.",

            "wk.",

            "Wk.",

            "Wkly.",

            "Wks.",

            "Wonderf.",

            "Worc.",

            "Worcestersh.",

            "Worcs.",

            "Writ.",

            "W. Va.",

            "Yearbk.",

            "Yng.",

            "Yorks.",

            "Yorksh.",

            "Yr.",

            "Yrs.",

            "Zech.",

            "Zeitschr.",

            "Zeph.",

            "Zoogeogr.",

            "Zool.",
    };

    // 根据简单启发式规则，判断是否可能是缩写单词。
    // 去掉句点后全部是大写字母，或者首字母大写、不超过8个字母且中间字母都不是大写，认为是缩写词汇。
    // 如果上述启发方法无效，那么查找一个词表。
    private static boolean likeAbbreviation(String word) {
        if (word == null || word.length() <= 0) {
            return false;
        }
        // Surrounding whitespace is trimmed and the word must end with '.'; split passes the
        // English token text with '.' appended.
        String word_nospace = word.trim();
        if (!word_nospace.endsWith(".")) {
            return false;
        }
        // Every dot is removed before the case tests, so 'U.S.' becomes 'US'.
        word_nospace = word_nospace.replace(".", "");
        boolean upper = true;
        for (int i = 0; i < word_nospace.length(); ++i) {
            if (!Character.isUpperCase(word_nospace.charAt(i))) {
                upper = false;
                break;
            }
        }
        // Rule 1 passes when every remaining character is upper case, such as 'US'. An empty
        // remainder, from the input '.', also passes because the loop never runs, so charAt(0)
        // below is never reached on an empty string.
        if (upper) {
            // 说明整个单词都是大写的，很大概率是缩写词
            return true;
        }
        // Rule 2 needs an upper-case first letter. Words that start in lower case are rejected
        // here and are never compared with the table.
        if (!Character.isUpperCase(word_nospace.charAt(0))) {
            return false;
        }
        // Capitalised words longer than 8 letters are rejected without the table; for example,
        // 'Yesterday' has 9 letters.
        if (word_nospace.length() > 8) {
            // 比较大概率不是缩写词
            return false;
        }
        upper = true;
        // Checks positions 1 to length-2 and leaves the last letter out, so 'Mr' checks nothing
        // and passes, and 'Paris' passes because a, r and i are lower case. A sentence that ends
        // with such a word followed by '. ' is therefore not broken.
        for (int i = 1; i < word_nospace.length() - 1; ++i) {
            if (Character.isUpperCase(word_nospace.charAt(i))) {
                upper = false;
                break;
            }
        }
        if (upper) {
            return true;
        }
        // Only a word with an upper-case first letter, at most 8 letters, and an upper-case letter
        // between its first and last letters reaches this point. The dot is restored before the
        // table lookup.
        word_nospace += '.';
        for (String s : gSpeicalAbbreviationList) {
            if (word_nospace.equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists the short and the full form of each month; September's short form here is 'Sept'.
     */
    private static String[] englishMonthList = new String[]{
            "Jan",
            "January",
            "Feb",
            "February",
            "Mar",
            "March",
            "Apr",
            "April",
            "May",
            "May",
            "Jun",
            "June",
            "Jul",
            "July",
            "Aug",
            "August",
            "Sept",
            "September",
            "Oct",
            "October",
            "Nov",
            "November",
            "Dec",
            "December",
    };

    /**
     * Matches whole words ignoring case, so 'jan' and 'JANUARY' match but 'Sep' and 'Jan.' do not.
     */
    private static boolean likeEnglishMonth(String word) {
        for (String s : englishMonthList) {
            if (s.equalsIgnoreCase(word)) {
                return true;
            }
        }
        return false;
    }
}
