import javax.microedition.lcdui.Graphics;

/**
 * One cell of a PlayField. States: 0 free water, 1 a ship's cell, 2 the ship being placed lies
 * over a fixed ship, 3 covered, 4 hit, 5 shot into water.
 */
public class Element {
    public final static int SIZE = 18;
    private final static int FRAMES = 8;
    private final static int[] COLOURS = {0x3A6EA5, 0x707070, 0xC03030, 0x2B3A55, 0x8B1A1A, 0x9CC3E6};

    public boolean selected;
    int state;
    /** The fixed ship on this cell, or null. */
    Ship ship;
    /** The ship being placed over this cell, or null, and the state it covers. */
    Ship floating;
    int under;
    private int frame;
    private int animColour;

    public Element(int state) {
        this.state = state;
    }

    public void select(boolean selected) {
        this.selected = selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Starts the splash animation. */
    public void water() {
        animColour = 0xFFFFFF;
        frame = FRAMES;
    }

    /** Starts the explosion animation. */
    public void explode() {
        animColour = 0xFFB000;
        frame = FRAMES;
    }

    /**
     * Draws the cell by its state, plays a started animation one frame a call and tells the game
     * when it has played.
     */
    public void paint(Graphics g, int x, int y) {
        g.setColor(COLOURS[state]);
        g.fillRect(x, y, SIZE, SIZE);
        g.setColor(0x000000);
        g.drawRect(x, y, SIZE - 1, SIZE - 1);
        if (state == 4) {
            g.drawLine(x + 3, y + 3, x + SIZE - 4, y + SIZE - 4);
            g.drawLine(x + SIZE - 4, y + 3, x + 3, y + SIZE - 4);
        }
        if (frame > 0) {
            int r = (FRAMES - frame + 1) * SIZE / FRAMES;
            g.setColor(animColour);
            g.fillArc(x + (SIZE - r) / 2, y + (SIZE - r) / 2, r, r, 0, 360);
            if (--frame == 0)
                Game.displayable.animationFinished();
        }
        if (selected) {
            g.setColor(0xFFFF00);
            g.drawRect(x + 1, y + 1, SIZE - 3, SIZE - 3);
        }
    }
}
