/*
 * Fills its rectangle with a grid of blocks one after another, row by row; each paint adds speed
 * blocks and redraws every block so far. The listener is told once, on the paint that fills the
 * last block.
 */
package de.tuttas.GameAPI;

import javax.microedition.lcdui.Graphics;

/**
 * A grid of blocks in one colour that fills its area, speed more blocks each frame.
 */
public class BlendRaster {
    public int speed = 1;
    private int x, y, width, height, cols, rows, colour;
    private int count;
    private RasterListener listener;

    public BlendRaster(int x, int y, int width, int height, int cols, int rows, int colour) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.cols = cols;
        this.rows = rows;
        this.colour = colour;
    }

    public void reset() {
        count = 0;
    }

    public void setListener(RasterListener listener) {
        this.listener = listener;
    }

    public boolean isFinished() {
        return count >= cols * rows;
    }

    public void paint(Graphics g) {
        boolean wasFinished = isFinished();
        count = Math.min(count + speed, cols * rows);
        g.setColor(colour);
        for (int i = 0; i < count; i++) {
            int c = i % cols, r = i / cols;
            // Edges come from each block's own integer bounds, so blocks touch without gaps: width
            // 10 with 3 columns gives edges 0, 3, 6, 10 and widths 3, 3, 4.
            int bx = x + c * width / cols, by = y + r * height / rows;
            g.fillRect(bx, by, x + (c + 1) * width / cols - bx, y + (r + 1) * height / rows - by);
        }
        // Only the paint that completes the grid reports; reset lets it report again, and a
        // listener must be set by then.
        if (!wasFinished && isFinished())
            listener.rasterFinished(this);
    }
}
