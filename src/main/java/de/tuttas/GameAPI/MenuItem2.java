package de.tuttas.GameAPI;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuItem2 {
    public String text;

    /**
     * The font is not kept: the menu sets the font of each row before it paints the item.
     */
    public MenuItem2(String text, Font font) {
        this.text = text;
    }

    public void paint(Graphics g, int x, int y, int anchor) {
        g.drawString(text, x, y, anchor);
    }
}
