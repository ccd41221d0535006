/*
 * Moves a block of text lines upward a fixed step on each paint. It tells a listener once, when
 * the whole block has left the top of the clip. reset puts the block back below the area so the
 * same text can run again.
 */
package de.tuttas.GameAPI;

import javax.microedition.lcdui.Graphics;

/**
 * Lines of text rising through the clip they are painted in, speed pixels a frame.
 */
public class ScrollText {
    public int speed;
    private String[] lines;
    private int width;
    private int height;
    private int offset;
    private boolean finished;
    private ScrollTextListener listener;

    public ScrollText(String[] lines, int width, int height, int speed) {
        this.lines = lines;
        this.width = width;
        this.height = height;
        this.speed = speed;
        reset();
    }

    public void reset() {
        // Starting the offset at height puts the first line at the bottom edge of the area, so the
        // text enters from below.
        offset = height;
        finished = false;
    }

    public void setListener(ScrollTextListener listener) {
        this.listener = listener;
    }

    public void paint(Graphics g) {
        int lineHeight = g.getFont().getHeight();
        // Each line is centred on the middle of width, measured from the clip's left edge.
        int x = g.getClipX() + width / 2;
        int y = g.getClipY() + offset;
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x, y + i * lineHeight, Graphics.HCENTER | Graphics.TOP);
        }
        offset -= speed;
        // The block is gone once its bottom, offset plus all the line heights, is above the clip
        // top. For example, 3 lines of 10 px finish once offset drops below -30. The flag keeps
        // later paints from calling the listener again.
        if (!finished && offset + lines.length * lineHeight < 0) {
            finished = true;
            listener.scrollFinished(this);
        }
    }
}
