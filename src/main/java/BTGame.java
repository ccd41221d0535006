/*
 * Runs the game's Bluetooth pairing: setListener ends any earlier Search and starts a new one on
 * its own thread. That Search opens the L2CAP service, leaves a second thread blocked accepting on
 * it, and meanwhile repeats inquiries and service searches, waiting on its own monitor until the
 * discovery callbacks wake it. A connection made by either thread goes through connected, which
 * lets through only the first one from the current search and stops it. The accepting side reports
 * state 1 and the connecting side state 2.
 */
import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;

/**
 * The game's L2CAP service, and the search for the other phone's. Both phones offer the service
 * and look for each other; only the one with the lower Bluetooth address connects, so one
 * connection results.
 */
public class BTGame {
    /**
     * Registers the local service and is the only UUID searched for on other devices; false makes
     * it a long, 128-bit UUID.
     */
    final static UUID GAME_UUID = new UUID("5B3C1E7A90D24F6C8E2A7D4B1C9F0E36", false);

    private String name;
    private BTGameListener listener;
    /**
     * The current search, or null; connected compares against this to reject connections from a
     * search that has been replaced or stopped.
     */
    private Search search;

    public BTGame(String name) {
        this.name = name;
    }

    /** Ends any earlier search and starts a new one that reports to the listener. */
    public synchronized void setListener(BTGameListener listener) {
        // Stopping first makes the earlier Search's thread end, and any late connection from it is
        // closed in connected.
        stop();
        this.listener = listener;
        listener.info("Starting Bluetooth..");
        search = new Search();
        // run blocks in Bluetooth calls, so it gets its own thread and setListener returns at
        // once.
        new Thread(search).start();
    }

    /** Ends the search and closes the service. */
    public synchronized void stop() {
        if (search != null)
            search.end();
        search = null;
    }

    /** Hands on the first connection of the running search, and ends the search. */
    private void connected(Search from, L2CAPConnection connection, int state) throws IOException {
        // The accepting thread and the searching thread can both get here; under the lock only the
        // first connection of the current search passes, and any other is closed.
        synchronized (this) {
            if (search != from) {
                connection.close();
                return;
            }
            stop();
        }
        // Called after the lock is released, so other threads calling setListener or stop are not
        // held while the listener works.
        listener.connected(connection, state);
    }

    private class Search implements Runnable, DiscoveryListener {
        private DiscoveryAgent agent;
        /**
         * Volatile because end reads and closes it from another thread.
         */
        private volatile L2CAPConnectionNotifier notifier;
        private Vector devices = new Vector();
        private String url;
        private volatile boolean ended;

        public void run() {
            try {
                LocalDevice local = LocalDevice.getLocalDevice();
                local.setDiscoverable(DiscoveryAgent.GIAC);
                agent = local.getDiscoveryAgent();
                notifier = (L2CAPConnectionNotifier) Connector.open("btl2cap://localhost:" + GAME_UUID + ";name=" + name
                        + ";TransmitMTU=672;ReceiveMTU=672");
                // end may have run while the service was opening and seen no notifier to close, so
                // it is closed here.
                if (ended) {
                    notifier.close();
                    return;
                }
                new Thread() {
                    public void run() {
                        try {
                            // Blocks until the other phone connects; closing the notifier in end
                            // makes it throw, which ends this thread.
                            connected(Search.this, notifier.acceptAndOpen(), 1);
                        } catch (IOException e) {
                            // the service was closed
                        }
                    }
                }.start();
                while (!ended) {
                    listener.info("Looking for devices..");
                    devices.removeAllElements();
                    // The lock is held from startInquiry to wait, and inquiryCompleted
                    // synchronizes on this same object, so its notifyAll cannot come before this
                    // thread waits; cancelInquiry in end also leads to inquiryCompleted.
                    synchronized (this) {
                        agent.startInquiry(DiscoveryAgent.GIAC, this);
                        wait();
                    }
                    if (devices.isEmpty() && !ended)
                        listener.noDeviceFound();
                    boolean found = false;
                    for (int i = 0; i < devices.size() && !ended; i++) {
                        RemoteDevice device = (RemoteDevice) devices.elementAt(i);
                        listener.info("Looking for the game..");
                        // Reset so that a device without the game leaves it null after its search.
                        url = null;
                        synchronized (this) {
                            // A running service search is not cancelled by end; the loop sees
                            // ended once it completes.
                            agent.searchServices(null, new UUID[] {GAME_UUID}, device, this);
                            wait();
                        }
                        if (url == null)
                            continue;
                        found = true;
                        // Addresses compare as strings, so only the phone whose address sorts
                        // lower connects; for example "0012AB" against "0012CD" gives a negative
                        // result and this phone connects, while the other keeps waiting in
                        // acceptAndOpen.
                        if (local.getBluetoothAddress().compareTo(device.getBluetoothAddress()) < 0) {
                            // connected stops this search, which closes the notifier and ends the
                            // accepting thread; return ends this one.
                            connected(this, (L2CAPConnection) Connector.open(url), 2);
                            return;
                        }
                        listener.info("Waiting for the other phone..");
                    }
                    // Reported only when devices were seen but none offered the game.
                    if (!found && !devices.isEmpty() && !ended)
                        listener.noServiceFound();
                }
            } catch (Exception e) {
                // Failures caused by end closing the inquiry or the service are not reported.
                if (!ended)
                    listener.error("Bluetooth: " + e.getMessage());
            }
        }

        /**
         * Wakes the loop through the cancelled inquiry and the accepting thread by closing the
         * notifier.
         */
        void end() {
            ended = true;
            try {
                if (agent != null)
                    agent.cancelInquiry(this);
                if (notifier != null)
                    notifier.close();
            } catch (IOException e) {
            }
        }

        public void deviceDiscovered(RemoteDevice device, DeviceClass cod) {
            devices.addElement(device);
        }

        public synchronized void inquiryCompleted(int discType) {
            notifyAll();
        }

        public void servicesDiscovered(int transID, ServiceRecord[] records) {
            // Only the first record is used; false means this side does not require to be master.
            url = records[0].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
        }

        public synchronized void serviceSearchCompleted(int transID, int respCode) {
            notifyAll();
        }
    }
}
