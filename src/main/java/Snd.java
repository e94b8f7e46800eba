/*
 * Wraps tone sounds so that only one plays at a time. The static playing field tracks the last
 * sound started. Both play and a change of the enabled flag stop that sound first.
 */
import com.nokia.mid.sound.Sound;

public class Snd implements DATA {

    public static boolean enabled = true;
    private static Sound playing = null;
    private Sound sound = null;

    public static synchronized void setEnabled(final boolean enable) {
        final boolean changed = enabled != enable;
        enabled = enable;
        if (changed) {
            stop();
        }
    }

    public Snd() {
    }

    public Snd(final byte sample[]) {
        try {
            load(sample);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Thread.yield();
    }

    public synchronized void load(final byte[] sample) {
        try {
            sound = new Sound(sample, Sound.FORMAT_TONE);
        } catch (Exception e) {
        }
    }

    public synchronized void play() {
        // A failed load leaves sound null, so play does nothing.
        if (sound == null || !enabled) {
            return;
        }

        stop();

        try {
            sound.play(1);
            // Set only after play succeeds, so stop never targets a sound that failed to start.
            playing = sound;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void stop() {
        try {
            if (playing != null) {
                playing.stop();
                playing = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void playCueSound() {
        DATA.cueSound.play();
    }

    public static void playPocketSound() {
        DATA.pocketSound.play();
    }

    public static void playWinSound() {
        DATA.winSound.play();
    }

    public static void playLoseSound() {
        DATA.loseSound.play();
    }
}
