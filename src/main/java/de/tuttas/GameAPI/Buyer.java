/*
 * Draws the purchase offer, or a thank-you once the SMS went out, and turns key presses into
 * statuses for the listener. This class cannot send, so sendSMS reports 2 at once; BuyerWMA
 * overrides it. Every outcome goes through report, which sets sent, repaints the screen and calls
 * the listener.
 */
package de.tuttas.GameAPI;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The buy screen: the registered version is bought with one SMS. This plain Buyer can send
 * nothing; BuyerWMA sends through the Wireless Messaging API.
 */
public class Buyer {
    /** The number of the purchase service. */
    public final static String SERVICE_NUMBER = "82444";

    protected String game;
    protected String smsText;
    protected int softkey1;
    protected int softkey2;
    protected int y;
    protected Canvas screen;
    protected BuyerListener listener;
    protected boolean sent;

    public Buyer(String game, String smsText, int softkey1, int softkey2, int y, Canvas screen) {
        this.game = game;
        this.smsText = smsText;
        this.softkey1 = softkey1;
        this.softkey2 = softkey2;
        this.y = y;
        this.screen = screen;
    }

    /**
     * The Wireless Messaging API counts as present only when its MessageConnection class loads;
     * any Throwable while loading means it is not.
     */
    public static boolean isWMAPresent() {
        try {
            Class.forName("javax.wireless.messaging.MessageConnection");
        } catch (Throwable t) {
            return false;
        }
        return true;
    }

    public void setListener(BuyerListener listener) {
        this.listener = listener;
    }

    public void paint(Graphics g) {
        Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Text is centred on the clip, starting at row y.
        int x = g.getClipX() + g.getClipWidth() / 2;
        int h = f.getHeight();
        g.setFont(f);
        String[] offer = sent
                ? new String[] {"The SMS went out.", "Thank you!", "Press any key."}
                : new String[] {"The registered " + game, "costs one SMS", "with the text", "\"" + smsText + "\"", "to " + SERVICE_NUMBER + "."};
        for (int i = 0; i < offer.length; i++)
            g.drawString(offer[i], x, y + i * h, Graphics.HCENTER | Graphics.TOP);
        if (!sent) {
            int bottom = g.getClipY() + g.getClipHeight();
            g.drawString("Buy", g.getClipX() + 2, bottom, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("Back", g.getClipX() + g.getClipWidth() - 2, bottom, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    /**
     * After the SMS went out any key reports 4; otherwise softkey2 refuses with 3, softkey1 sends
     * to the service number, and other keys do nothing.
     */
    public void keyPressed(int keyCode, int action) {
        if (sent)
            report(4);
        else if (keyCode == softkey2)
            report(3);
        else if (keyCode == softkey1)
            sendSMS(SERVICE_NUMBER, smsText);
    }

    public void sendSMS(String number, String text) {
        report(2);
    }

    protected void report(int status) {
        // sent is true only after status 1, and the next report clears it, so after 4 paint shows
        // the offer again.
        sent = status == 1;
        // screen may be null, as in SendToFriendForm; then nothing is repainted.
        if (screen != null)
            screen.repaint();
        // A listener must be set before any status is reported.
        listener.buyFinished(status);
    }
}
