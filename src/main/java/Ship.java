import javax.microedition.lcdui.Graphics;

public class Ship {
    public int hitCounter;
    int x, y, size;
    boolean vertical;
    /** The cells the ship was last set on, and the one hit last. */
    Element[] elements = new Element[0];
    Element lastHit;

    public Ship(int x, int y, int size) {
        this.x = x;
        this.y = y;
        this.size = size;
        hitCounter = size;
    }

    public void rotate() {
        vertical = !vertical;
    }

    public void up() {
        if (y > 0) y--;
    }

    public void down() {
        if (y + (vertical ? size : 1) < PlayField.SIZE) y++;
    }

    public void left() {
        if (x > 0) x--;
    }

    public void right() {
        if (x + (vertical ? 1 : size) < PlayField.SIZE) x++;
    }

    /**
     * 1 when no cell under the ship holds a fixed ship, else 2.
     */
    public int getElementState() {
        for (int i = 0; i < elements.length; i++)
            if (elements[i].ship != null) return 2;
        return 1;
    }

    public void explode() {
        lastHit.explode();
    }

    /**
     * Draws the ship lying, its cells hit so far marked, with its bottom edge at y.
     */
    public void paint(Graphics g, int x, int y) {
        int cell = ShipManager.CELL;
        for (int i = 0; i < size; i++) {
            g.setColor(i < size - hitCounter ? 0xC03030 : 0x707070);
            g.fillRect(x + i * cell, y - cell, cell, cell);
            g.setColor(0x000000);
            g.drawRect(x + i * cell, y - cell, cell - 1, cell - 1);
        }
    }
}
