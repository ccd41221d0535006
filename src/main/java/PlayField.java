import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The 9x9 field of cells.
 */
public class PlayField {
    public final static int SIZE = 9;
    private static Random random = new Random();

    public int width = SIZE * Element.SIZE;
    public int height = SIZE * Element.SIZE;
    public Element selectedElement;
    public int selectedX;
    public int selectedY;
    private Element[][] elements = new Element[SIZE][SIZE];
    private int startState;

    public PlayField(int startState) {
        this.startState = startState;
        for (int x = 0; x < SIZE; x++)
            for (int y = 0; y < SIZE; y++)
                elements[x][y] = new Element(startState);
        setSelectedElement(0, 0);
    }

    public Element getElement(int x, int y) {
        return elements[x][y];
    }

    public void setSelectedElement(int x, int y) {
        if (selectedElement != null)
            selectedElement.select(false);
        selectedX = x;
        selectedY = y;
        selectedElement = elements[x][y];
        selectedElement.select(true);
    }

    public void up() {
        setSelectedElement(selectedX, Math.max(selectedY - 1, 0));
    }

    public void down() {
        setSelectedElement(selectedX, Math.min(selectedY + 1, SIZE - 1));
    }

    public void left() {
        setSelectedElement(Math.max(selectedX - 1, 0), selectedY);
    }

    public void right() {
        setSelectedElement(Math.min(selectedX + 1, SIZE - 1), selectedY);
    }

    /**
     * Lays the ship over the field: its cells become 1, or 2 where a fixed ship lies.
     * Throws when the ship reaches off the field, and then changes nothing.
     */
    public void setShip(Ship ship) {
        Element[] cells = new Element[ship.size];
        for (int i = 0; i < ship.size; i++)
            cells[i] = ship.vertical ? elements[ship.x][ship.y + i] : elements[ship.x + i][ship.y];
        ship.elements = cells;
        for (int i = 0; i < cells.length; i++) {
            if (cells[i].floating != ship) {
                cells[i].under = cells[i].state;
                cells[i].floating = ship;
            }
            cells[i].state = cells[i].ship != null ? 2 : 1;
        }
    }

    public void fixShip(Ship ship) {
        for (int i = 0; i < ship.elements.length; i++) {
            ship.elements[i].ship = ship;
            ship.elements[i].floating = null;
        }
    }

    /**
     * Takes the ship being placed off the field and restores what lay under it.
     */
    public void removeShip(Ship ship) {
        for (int x = 0; x < SIZE; x++)
            for (int y = 0; y < SIZE; y++)
                if (elements[x][y].floating == ship) {
                    elements[x][y].state = elements[x][y].under;
                    elements[x][y].floating = null;
                }
    }

    /**
     * Clears every ship and puts every cell back to the start state.
     */
    public void removeShips() {
        for (int x = 0; x < SIZE; x++)
            for (int y = 0; y < SIZE; y++) {
                elements[x][y].ship = null;
                elements[x][y].floating = null;
                elements[x][y].state = startState;
            }
    }

    /**
     * Every cell to the given state; the ships stay.
     */
    public void clear(int state) {
        for (int x = 0; x < SIZE; x++)
            for (int y = 0; y < SIZE; y++)
                elements[x][y].state = state;
    }

    /**
     * Shoots the selected cell: on a ship it becomes 4 and the ship is returned, else 5 and null.
     */
    public Ship fire() {
        Ship ship = selectedElement.ship;
        if (ship == null) {
            selectedElement.state = 5;
        } else {
            selectedElement.state = 4;
            ship.hitCounter--;
            ship.lastHit = selectedElement;
        }
        return ship;
    }

    /**
     * The computer's shot: a cell not yet shot, next to an earlier hit on a ship not yet sunk
     * where there is one. Starts the splash itself on a miss.
     */
    public Ship ki() {
        int[] choices = new int[SIZE * SIZE * 4];
        int count = 0;
        for (int x = 0; x < SIZE; x++)
            for (int y = 0; y < SIZE; y++)
                if (elements[x][y].state == 4 && elements[x][y].ship.hitCounter > 0) {
                    count = addFree(choices, count, x - 1, y);
                    count = addFree(choices, count, x + 1, y);
                    count = addFree(choices, count, x, y - 1);
                    count = addFree(choices, count, x, y + 1);
                }
        for (int x = 0; count == 0 && x < SIZE; x++)
            for (int y = 0; y < SIZE; y++)
                count = addFree(choices, count, x, y);
        int choice = choices[(random.nextInt() >>> 1) % count];
        setSelectedElement(choice / SIZE, choice % SIZE);
        selectedElement.selected = false;
        Ship ship = fire();
        if (ship == null)
            selectedElement.water();
        return ship;
    }

    private int addFree(int[] choices, int count, int x, int y) {
        if (x >= 0 && y >= 0 && x < SIZE && y < SIZE && elements[x][y].state != 4 && elements[x][y].state != 5)
            choices[count++] = x * SIZE + y;
        return count;
    }

    /**
     * Draws the cells by state with the field's top left corner at x, y.
     */
    public void paint(Graphics g, int x, int y) {
        for (int ex = 0; ex < SIZE; ex++)
            for (int ey = 0; ey < SIZE; ey++)
                elements[ex][ey].paint(g, x + ex * Element.SIZE, y + ey * Element.SIZE);
    }
}
