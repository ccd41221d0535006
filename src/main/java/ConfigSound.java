import javax.microedition.media.Manager;

/**
 * Tones through MIDP 2.0's javax.microedition.media, and vibration, as the options allow.
 */
public class ConfigSound {

    private static Thread titel;
    private final static int[] TITEL_NOTES = {60, 64, 67, 72, 67, 64, 60, 55};

    static void tone(int note, int millis) {
        if (!Displayable.soundOption)
            return;
        try {
            Manager.playTone(note, millis, 80);
        } catch (Throwable t) {
            // a phone without a sound line plays nothing
        }
    }

    public static void soundSelect() {
        tone(76, 60);
    }

    public static void soundStart() {
        tone(67, 200);
    }

    public static void soundWater() {
        tone(45, 300);
    }

    /**
     * Plays the title tune over and over until stopAllSounds or the sound option ends it.
     */
    public static void startSoundTitel() {
        titel = new Thread() {
            public void run() {
                for (int i = 0; titel == this && Displayable.soundOption; i = (i + 1) % TITEL_NOTES.length) {
                    tone(TITEL_NOTES[i], 200);
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException ix) {
                    }
                }
            }
        };
        titel.start();
    }

    public static void stopAllSounds() {
        titel = null;
    }

    public static void vibrate(int millis) {
        if (Displayable.vibOption)
            Game.display.vibrate(millis);
    }
}
