import java.io.IOException;

import javax.bluetooth.L2CAPConnection;

/**
 * Sends packets over the link to the other phone and hands each one received to the listener,
 * on its own thread.
 */
public class RemoteObject implements Runnable {
    private int packetSize;
    private volatile L2CAPConnection connection;
    private RemoteObjectListener listener;

    /** packetSize is the largest packet received. */
    public RemoteObject(int packetSize) {
        this.packetSize = packetSize;
    }

    public void start(L2CAPConnection connection, RemoteObjectListener listener) {
        this.connection = connection;
        this.listener = listener;
        new Thread(this).start();
    }

    /** Sends one packet; does nothing while there is no connection. */
    public void send(byte[] data) {
        L2CAPConnection c = connection;
        if (c == null)
            return;
        try {
            c.send(data);
        } catch (IOException e) {
            // a broken link is reported by the receiving thread
        }
    }

    /** Ends the link; a link closed this way reports no error. */
    public void stop() {
        L2CAPConnection c = connection;
        connection = null;
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

    public void run() {
        L2CAPConnection c = connection;
        byte[] data = new byte[packetSize];
        try {
            while (connection == c) {
                int length = c.receive(data);
                listener.receive(data, length);
            }
        } catch (IOException e) {
            if (connection == c) {
                connection = null;
                listener.remoteError("The link to the other phone broke.");
            }
        }
    }
}
