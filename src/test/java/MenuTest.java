/*
 * Checks the main menu, the options submenu and the help screen through key presses. It covers the
 * order of the seven main items and the cursor stopping at the top. It also checks that each
 * option item flips its text and flag, and that help returns to the menu either by LEFT or by
 * scrolling to its end.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest extends MidletTest {

    @Test
    public void mainMenuMovesThroughItsItems() {
        String[] items = {"One Player", "Two Players", "Optionen", "Send2Friend", "Help", "Buy", "EXIT"};
        for (int i = 0; i < items.length; i++)
            assertEquals(items[i], d.m.getItem(i).text);
        assertNull(d.m.getItem(items.length));
        // UP at index 0 stays at 0, because previous stops at the first item.
        press(UP);
        assertEquals(0, d.m.getSelectedIndex());
        press(DOWN, DOWN);
        assertEquals(2, d.m.getSelectedIndex());
    }

    @Test
    public void optionsFlipAndGoBack() {
        choose("Optionen");
        assertTrue(d.mOpt.isVisible());
        assertFalse(d.m.isVisible());
        press(FIRE);
        assertEquals("Vibration [off]", d.vibItem.text);
        assertFalse(Displayable.vibOption);
        press(DOWN, FIRE);
        assertEquals("Sound [on]", d.soundItem.text);
        press(FIRE);
        assertEquals("Sound [off]", d.soundItem.text);
        assertFalse(Displayable.soundOption);
        press(DOWN, FIRE);
        assertTrue(d.m.isVisible());
        assertFalse(d.mOpt.isVisible());
    }

    @Test
    public void helpScrollsAndReturnsToTheMenu() {
        choose("Help");
        assertEquals(Displayable.HELP, d.state);
        // Two UP presses bring the help text's speed to 0, and LEFT leaves help at once.
        press(UP, UP);
        assertEquals(0, d.stHelp.speed);
        press(LEFT);
        assertEquals(Displayable.MENU, d.state);

        choose("Help");
        // After twenty DOWN presses help is still shown; the menu returns only once the text has
        // scrolled out.
        for (int i = 0; i < 20; i++)
            press(DOWN);
        assertEquals(Displayable.HELP, d.state);
        waitFor(() -> d.state == Displayable.MENU);
    }

    @Test
    public void exitEndsTheMidlet() {
        choose("EXIT");
        assertNull(Game.instance);
    }
}
