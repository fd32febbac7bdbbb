package com.tencent.ai.sdk.tts.split;

/**
 * A run of characters of one type, as TextSplitter.tokenize makes them.
 * Types: 0 = Chinese, 1 = letters, 3 = digits, 4 = punctuation and other characters;
 * a fresh segment has no type yet (-1) and no text.
 */
public class Segment {
    /**
     * -1 marks a segment that has taken no character yet; getType returns it until setType is
     * called.
     */
    private int type = -1;
    /**
     * Filled one character at a time by append; getText builds a new String from what has been
     * appended so far.
     */
    private final StringBuilder text = new StringBuilder();
    private boolean end = false;
    private boolean spaced = false;
    private int mode = 0;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text.toString();
    }

    public void append(char c) {
        text.append(c);
    }

    /** True when a clause may end after this segment. */
    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    /** True when a single space followed this segment and was merged into it. */
    public boolean isSpaced() {
        return spaced;
    }

    public void setSpaced(boolean spaced) {
        this.spaced = spaced;
    }

    /** The split mode (0 long clauses, 1 short clauses) the segment was made under. */
    public void setMode(int mode) {
        this.mode = mode;
    }
}
