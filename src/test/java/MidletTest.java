/*
 * Base for the MIDlet tests: each test gets a freshly started MIDlet on the main menu, past the
 * splash, with sound off and vibration on. Its canvas is kept in d. Key presses call keyPressed
 * directly on the test thread. waitFor polls every 20 ms for up to 30 s for changes made on other
 * threads.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless mode; tests press keys on its canvas.
 */
public abstract class MidletTest {
    /**
     * The arrow, fire and soft keys are sent as these negative key codes; STAR is the MIDP star
     * key code.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7, STAR = Canvas.KEY_STAR;

    Displayable d;

    interface Condition {
        boolean holds();
    }

    @Before
    public void startMidlet() {
        // The option flags are static, so they are reset before each start because an earlier test
        // may have flipped them.
        Displayable.soundOption = false;
        Displayable.vibOption = true;
        Headless.main(new String[] {"--appclassloader", "system", "Game"});
        d = Game.displayable;
        d.keyPressed(FIRE); // ends the splash
        waitFor(() -> d.state == Displayable.MENU);
    }

    void press(int... keys) {
        for (int key : keys)
            d.keyPressed(key);
    }

    /** Selects the main menu item with that text. */
    void choose(String item) {
        // Going to the top first makes the downward search start at the first item, whatever the
        // cursor held before.
        while (d.m.getSelectedIndex() > 0)
            press(UP);
        while (!d.m.getItem(d.m.getSelectedIndex()).text.equals(item))
            press(DOWN);
        press(FIRE);
    }

    static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
    }
}
