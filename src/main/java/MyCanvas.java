import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A full-screen Canvas that is also the Runnable of its own loop, and draws its soft-key label.
 */
public abstract class MyCanvas extends Canvas implements Runnable {

    /** The loop runs while this is its thread. */
    protected Thread runner;
    private String pauseLabel;

    public MyCanvas() {
        setFullScreenMode(true);
    }

    public void startThread() {
        runner = new Thread(this);
        runner.start();
    }

    /**
     * Lets the running loop end; it does not wait for it.
     */
    public void stopThread() {
        runner = null;
    }

    public Graphics startPaint(Graphics g) {
        return g;
    }

    public void stopPaint(Graphics g) {
        if (pauseLabel == null)
            return;
        g.setClip(0, 0, getWidth(), getHeight());
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(0x543F26);
        g.drawString(pauseLabel, 2, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
    }

    public void addPauseButton(String label) {
        pauseLabel = label;
    }

    public void removePauseButton() {
        pauseLabel = null;
    }
}
