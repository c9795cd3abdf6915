/*
 * Three play modes with int codes 1 to 3.
 */
package com.brivetor.media.enmus;

public enum PlayType {
    PLAY_TYPE_LIVE(1), PLAY_TYPE_LIVE_HISTORY(2), PLAY_TYPE_VIDEO(3);

    private int value;

    PlayType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Maps a code back to its mode; any other code, such as 0, yields PLAY_TYPE_LIVE instead of
     * throwing.
     */
    public static PlayType valueOf(int value) {
        for (PlayType type : values()) {
            if (type.value == value) return type;
        }
        return PLAY_TYPE_LIVE;
    }
}
