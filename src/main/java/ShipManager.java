import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A fleet, and the bar above the field that shows its ships with their hits.
 */
public class ShipManager {
    /** Cell size of a ship in the bar, the gap between ships and the room left for the arrows. */
    public final static int CELL = 7;
    private final static int GAP = 4;
    private final static int MARGIN = 12;

    private Vector ships = new Vector();
    private int first;
    private boolean active;

    public void add(Ship ship) {
        ships.addElement(ship);
    }

    public void removeAll() {
        ships.removeAllElements();
        first = 0;
        active = false;
    }

    /** True when every ship added is sunk. */
    public boolean isGameOver() {
        for (int i = 0; i < ships.size(); i++)
            if (((Ship) ships.elementAt(i)).hitCounter > 0) return false;
        return true;
    }

    /** How many ships from the first shown fit into the bar. */
    private int visible() {
        int width = Config.SCREENWIDTH - 2 * MARGIN;
        int n = 0;
        for (int i = first; i < ships.size(); i++) {
            width -= ((Ship) ships.elementAt(i)).size * CELL + GAP;
            if (width < -GAP) break;
            n++;
        }
        return n;
    }

    public void paint(Graphics g, int y) {
        int x = MARGIN;
        int end = first + visible();
        for (int i = first; i < end; i++) {
            Ship ship = (Ship) ships.elementAt(i);
            ship.paint(g, x, y);
            x += ship.size * CELL + GAP;
        }
    }

    public boolean hasNext() {
        return first + visible() < ships.size();
    }

    public boolean hasPrevious() {
        return first > 0;
    }

    public void next() {
        if (hasNext()) first++;
    }

    public void previous() {
        if (hasPrevious()) first--;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
