/*
 * Stand-in for Nokia's com.nokia.mid.sound.Sound, which no package registry serves. It stands for
 * the phone's speaker: it plays nothing, but keeps its gain and its state, playing for a time that
 * grows with the tune's length and the loop count, so that the game's callers run as on a phone.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int SOUND_PLAYING = 0;

    public static final int FORMAT_TONE = 1;

    private static final int SOUND_STOPPED = 1;

    private static final int MILLIS_PER_BYTE = 40;

    private final byte[] data;

    private int gain = 100;

    private long playingUntil = 0;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    /**
     * This plays no audio, unlike Nokia's Sound, and only times the playing state.
     */
    public void play(int loop) {
        playingUntil = System.currentTimeMillis() + (long) data.length * MILLIS_PER_BYTE * Math.max(loop, 1);
    }

    public void stop() {
        playingUntil = 0;
    }

    public void setGain(int gain) {
        this.gain = Math.max(0, Math.min(255, gain));
    }

    public int getState() {
        return System.currentTimeMillis() < playingUntil ? SOUND_PLAYING : SOUND_STOPPED;
    }
}
