package de.tuttas.GameAPI;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * A Buyer that sends its SMS through the Wireless Messaging API.
 */
public class BuyerWMA extends Buyer {

    public BuyerWMA(String game, String smsText, int softkey1, int softkey2, int y, Canvas screen) {
        super(game, smsText, softkey1, softkey2, y, screen);
    }

    /**
     * Sends off the UI thread and reports 1 when the message went out, 2 when sending failed and
     * 3 when the user or the phone refused it.
     */
    public void sendSMS(final String number, final String text) {
        new Thread() {
            public void run() {
                try {
                    MessageConnection c = (MessageConnection) Connector.open("sms://" + number);
                    try {
                        TextMessage m = (TextMessage) c.newMessage(MessageConnection.TEXT_MESSAGE);
                        m.setPayloadText(text);
                        c.send(m);
                    } finally {
                        c.close();
                    }
                } catch (SecurityException e) {
                    report(3);
                    return;
                } catch (Exception e) {
                    report(2);
                    return;
                }
                report(1);
            }
        }.start();
    }
}
