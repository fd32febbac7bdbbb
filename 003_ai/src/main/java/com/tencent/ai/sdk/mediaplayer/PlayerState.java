/*
 * Integer constants for player states; no constant has the value 2.
 */
package com.tencent.ai.sdk.mediaplayer;

public class PlayerState {
    public static final int UNSTART = 0;
    public static final int PLAYING = 1;
    public static final int PAUSE = 3;
    public static final int STOP = 4;
}
