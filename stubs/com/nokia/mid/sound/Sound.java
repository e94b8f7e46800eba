package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's Sound, which no registry serves. The phone's speaker is a
 * device and is not rebuilt: this keeps the tone data and whether it is playing, and makes no
 * sound.
 */
public class Sound {

    public static final int FORMAT_TONE = 1;

    private final byte[] data;
    private boolean playing = false;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public void play(int loop) {
        if (loop < 0) {
            throw new IllegalArgumentException();
        }
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}
