/*
 * Plays one-player games against the computer by pressing keys and inspecting two 9 by 9 fields:
 * pf holds the own fleet and pfRemote the enemy's. Cells are addressed as one index, x * 9 + y.
 * The tests read cell states as the code sets them: 1 where a ship lies, 4 after a hit and 5 after
 * a miss. Explosions and computer turns run on other threads, so results are checked with waitFor.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GameTest extends MidletTest {

    /** Moves the cursor on the enemy field to x, y. */
    void aim(int x, int y) {
        while (d.pfRemote.selectedX < x) press(RIGHT);
        while (d.pfRemote.selectedX > x) press(LEFT);
        while (d.pfRemote.selectedY < y) press(DOWN);
        while (d.pfRemote.selectedY > y) press(UP);
    }

    /** A cell of the field with (ship) or without (water) a ship, not yet shot, as x * 9 + y. */
    static int find(PlayField field, boolean ship) {
        // Scans x-major, so the first match has the lowest x, then the lowest y; states 4 and 5
        // mark cells already shot. It returns -1 when none is left, which ends the loop in
        // sinkingEveryShipWins.
        for (int i = 0; i < 81; i++) {
            Element e = field.getElement(i / 9, i % 9);
            if ((e.ship != null) == ship && e.getState() != 4 && e.getState() != 5) return i;
        }
        return -1;
    }

    void shoot(int cell) {
        // cell / 9 is x and cell % 9 is y, so cell 10 aims at 1,1.
        aim(cell / 9, cell % 9);
        press(FIRE);
    }

    void placeAll() {
        choose("One Player");
        assertEquals(Displayable.PLACE, d.state);
        // SOFT1 while placing lays every ship still unplaced at random and starts the game.
        press(SOFT1);
        assertEquals(Displayable.GAME, d.state);
    }

    @Test
    public void placeTheFleetByHandThenTheRestAtRandom() {
        choose("One Player");
        assertEquals(Displayable.PLACE, d.state);
        press(FIRE); // the 5 along the top row
        // A FIRE where the next ship would overlap one already laid is refused and the count stays
        // at 1. STAR turns the ship and DOWN moves it clear.
        assertEquals(1, d.shipCounter);
        assertEquals(2, d.pf.getElement(0, 0).getState()); // the 4 lies over it
        press(FIRE);
        assertEquals(1, d.shipCounter);
        press(STAR, DOWN); // now upright from 0,1 to 0,4
        assertEquals(1, d.pf.getElement(0, 0).getState());
        assertEquals(1, d.pf.getElement(0, 4).getState());
        press(FIRE);
        assertEquals(2, d.shipCounter);
        press(SOFT1);
        assertEquals(Displayable.GAME, d.state);
        // 25 cells in state 1 make the whole own fleet, and find confirms the enemy field got
        // ships too.
        int ships = 0;
        for (int i = 0; i < 81; i++)
            if (d.pf.getElement(i / 9, i % 9).getState() == 1) ships++;
        assertEquals(25, ships);
        assertNotEquals(-1, find(d.pfRemote, true));
    }

    @Test
    public void hitKeepsTheTurnAndMissHandsItToTheComputer() {
        placeAll();
        int cell = find(d.pfRemote, true);
        shoot(cell);
        // A hit shows the explosion first, and then the player keeps the turn.
        assertEquals("Hit !!", d.gameMsg);
        assertEquals(Displayable.EXPLODE, d.state);
        waitFor(() -> d.state == Displayable.GAME);
        assertEquals(Displayable.LOCAL, d.activeSide);
        press(FIRE); // the same cell again
        assertEquals(Displayable.GAME, d.state);
        // shotCounter is 19 after one counted shot, so firing on a cell already hit counts
        // nothing.
        assertEquals(19, d.shotCounter);

        shoot(find(d.pfRemote, false));
        // A miss hands the turn to the computer, which shoots an own cell and hands it back; the
        // own cursor then rests on a cell in state 4 or 5.
        assertEquals("Water", d.gameMsg);
        waitFor(() -> d.activeSide == Displayable.REMOTE);
        waitFor(() -> d.activeSide == Displayable.LOCAL && d.state == Displayable.GAME);
        assertTrue(d.pf.selectedElement.getState() >= 4); // the computer has shot
    }

    @Test
    public void upFromTheTopRowScrollsTheFleetBar() {
        placeAll();
        aim(0, 0);
        // UP from row 0 moves focus to the fleet bar sm. RIGHT scrolls that bar without moving the
        // enemy cursor, and DOWN returns focus to the field with its cell still selected.
        press(UP);
        assertTrue(d.sm.isActive());
        assertFalse(d.sm.hasPrevious());
        press(RIGHT);
        assertTrue(d.sm.hasPrevious());
        assertEquals(0, d.pfRemote.selectedX);
        press(DOWN);
        assertFalse(d.sm.isActive());
        assertTrue(d.pfRemote.selectedElement.selected);
    }

    @Test
    public void sinkingEveryShipWins() {
        placeAll();
        // shotCounter is set to -1 before these many shots; theTwentiethShotShowsTheSharewareLimit
        // leaves it alone and is stopped at the twentieth shot.
        d.shotCounter = -1;
        for (int cell = find(d.pfRemote, true); cell >= 0; cell = find(d.pfRemote, true)) {
            shoot(cell);
            // Each shot waits out the explosion before find looks for the next ship cell.
            waitFor(() -> d.state != Displayable.EXPLODE);
        }
        assertEquals(Displayable.GAME_OVER, d.state);
        assertEquals(Displayable.LOCAL, d.activeSide);
        press(FIRE);
        assertEquals(Displayable.MENU, d.state);
    }

    @Test
    public void losingTheLastShipLetsTheComputerWin() throws Exception {
        placeAll();
        d.shotCounter = -1;
        // Firing directly on pf, outside the turn logic, sinks 24 of the 25 own ship cells. The
        // player then shoots water until a computer turn hits the last one.
        for (int i = 0; i < 24; i++) { // the own fleet is down to its last cell
            int cell = find(d.pf, true);
            d.pf.setSelectedElement(cell / 9, cell % 9);
            d.pf.fire();
        }
        while (d.state != Displayable.GAME_OVER) {
            shoot(find(d.pfRemote, false));
            waitFor(() -> d.state == Displayable.GAME_OVER || d.state == Displayable.GAME && d.activeSide == Displayable.LOCAL);
        }
        assertEquals(Displayable.REMOTE, d.activeSide);
        assertTrue(d.sm.isGameOver());
        press(FIRE);
        // One second lets any pending computer turn run before the state is read.
        Thread.sleep(1000); // the computer shoots no more
        assertEquals(Displayable.MENU, d.state);
    }

    @Test
    public void theTwentiethShotShowsTheSharewareLimit() {
        placeAll();
        // Nineteen hits are taken, each waited out; the twentieth shot opens the shareware screen
        // instead, so only 19 enemy cells end in state 4.
        for (int shot = 1; shot < 20; shot++) {
            shoot(find(d.pfRemote, true));
            waitFor(() -> d.state == Displayable.GAME);
        }
        shoot(find(d.pfRemote, true));
        assertEquals(Displayable.SHAREWAREINFO, d.state);
        assertEquals(19, count(d.pfRemote, 4)); // the 20th shot is not taken
        // After twenty DOWN presses the return to the menu comes later, so the test waits for it.
        for (int i = 0; i < 20; i++)
            press(DOWN);
        waitFor(() -> d.state == Displayable.MENU);
    }

    /**
     * Counts the cells of a 9 by 9 field in the given state.
     */
    static int count(PlayField field, int state) {
        int n = 0;
        for (int i = 0; i < 81; i++)
            if (field.getElement(i / 9, i % 9).getState() == state) n++;
        return n;
    }

    @Test
    public void pauseMenuContinuesOrGoesBack() throws Exception {
        choose("One Player");
        // SOFT2 opens the pause menu while placing, and FIRE on its first item closes it with
        // placing still going.
        press(SOFT2);
        assertTrue(d.mGame.isVisible());
        press(FIRE); // Continue
        assertFalse(d.mGame.isVisible());
        assertEquals(Displayable.PLACE, d.state);
        press(SOFT1); // Place All
        // In the game, SOFT1 opens the pause menu again.
        press(SOFT1);
        assertTrue(d.mGame.isVisible());
        d.activeSide = Displayable.REMOTE; // the computer's turn
        // 1.5 s gives the computer time to shoot if the pause did not hold it back.
        Thread.sleep(1500);
        assertEquals(0, count(d.pf, 4) + count(d.pf, 5)); // it waits while paused
        press(DOWN, FIRE); // Vibration
        assertFalse(Displayable.vibOption);
        press(DOWN, DOWN, FIRE); // Back
        assertEquals(Displayable.MENU, d.state);
        assertTrue(d.m.isVisible());
    }
}
