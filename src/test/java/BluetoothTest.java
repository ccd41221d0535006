/*
 * Plays two-player matches over an emulated Bluetooth link. Each test drives the MIDlet's keys
 * while a peer on its own emulated stack accepts the L2CAP connection and trades short command
 * packets. The peer appends each command byte it receives to received. Because both sides act on
 * other threads, tests check results by polling that vector or the MIDlet's fields with waitFor.
 * connect brings the link up, play takes both sides past placing into the game, and hangUp closes
 * both ends after each test.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;
import com.intel.bluetooth.MicroeditionConnector;

/**
 * The MIDlet plays against a peer phone on a second emulated radio that offers the game's
 * service and speaks through a RemoteObject.
 */
public class BluetoothTest extends MidletTest implements RemoteObjectListener {
    /**
     * Written by the peer's receiving thread and read by the test thread; Vector's synchronized
     * methods let both use it.
     */
    final Vector received = new Vector();
    RemoteObject peer = new RemoteObject(100);
    L2CAPConnectionNotifier service;

    @BeforeClass
    public static void radio() throws Exception {
        // The in-process emulator server and thread-local stacks give the MIDlet and the peer
        // separate emulated radios in one JVM. Setting the default stack ID lets threads that the
        // MIDlet starts later use this thread's stack.
        EmulatorTestsHelper.startInProcessServer();
        EmulatorTestsHelper.useThreadLocalEmulator();
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
    }

    @After
    public void hangUp() throws Exception {
        // Every link end is shut after each test so the next MIDlet starts with none open; d.btg
        // is checked because it can be null.
        peer.stop();
        if (d.btg != null) d.btg.stop();
        d.ro.stop();
        if (service != null) service.close();
    }

    /** The peer offers the service on its own radio and takes the first connection. */
    void peerWaits() throws Exception {
        // A new emulated stack acts as a second device, so the MIDlet's search finds the peer as
        // another radio. acceptAndOpen blocks until the MIDlet connects, then the peer reads with
        // this test as its listener. Errors are only printed, so a failure here shows up as a
        // waitFor timeout.
        EmulatorTestsHelper.runNewEmulatorStack(() -> {
            try {
                service = (L2CAPConnectionNotifier) MicroeditionConnector.open("btl2cap://localhost:" + BTGame.GAME_UUID
                        + ";name=peer;TransmitMTU=672;ReceiveMTU=672");
                L2CAPConnection c = service.acceptAndOpen();
                peer.start(c, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    void connect() throws Exception {
        peerWaits();
        choose("Two Players");
        waitFor(() -> d.state == Displayable.PLACE && d.pf.getElement(0, 0).getState() == 1); // the first ship lies
    }

    void play() throws Exception {
        connect();
        // The peer reports placing done first, so the MIDlet finishes second, and its SOFT1 sends
        // BT_GAME with the local side on turn.
        send(Displayable.BT_PLACEFINISHED);
        // Waiting until the MIDlet has processed the peer's packet keeps the key press from racing
        // it.
        waitFor(() -> d.lastBTCommand == Displayable.BT_PLACEFINISHED);
        press(SOFT1);
        waitForPacket(Displayable.BT_GAME);
    }

    void send(int... data) {
        // Each int becomes one byte of the packet, so commands and coordinates must fit in a byte;
        // send(BT_SET, 1, 1) sends three bytes.
        byte[] packet = new byte[data.length];
        for (int i = 0; i < data.length; i++) packet[i] = (byte) data[i];
        peer.send(packet);
    }

    void waitForPacket(int command) {
        waitFor(() -> received.contains(Integer.valueOf(command)));
    }

    /**
     * For BT_SET the next two bytes are x and y, stored as x * 9 + y right after the command, so a
     * shot at 1,1 adds 10 and lastElement gives the cell.
     */
    public void receive(byte[] data, int length) {
        received.addElement(Integer.valueOf(data[0]));
        if (data[0] == Displayable.BT_SET)
            received.addElement(Integer.valueOf(data[1] * 9 + data[2]));
    }

    public void remoteError(String message) {
    }

    @Test
    public void searchCanBeCancelledAndStartedAgain() throws Exception {
        // Choosing Two Players starts a search at once, and FIRE cancels it back to the menu.
        // After that, connect must still succeed with a fresh search.
        choose("Two Players");
        assertEquals(Displayable.BT_SEARCHING, d.state);
        assertNotNull(d.BTInfoMsg);
        press(FIRE);
        assertEquals(Displayable.MENU, d.state);
        connect();
        assertEquals(Displayable.TWO_PLAYER, d.mode);
        assertEquals(2, d.connectState);
    }

    @Test
    public void theSecondToFinishPlacingStartsTheGame() throws Exception {
        play();
        assertEquals(Displayable.GAME, d.state);
        assertEquals(Displayable.LOCAL, d.activeSide);
    }

    @Test
    public void aPauseOfThePeerWaitingForUsKeepsItsPlacingFinished() throws Exception {
        connect();
        // The peer finishes placing, then pauses and continues. The MIDlet must still remember
        // that the peer finished, so its own SOFT1 starts the game instead of waiting.
        send(Displayable.BT_PLACEFINISHED);
        send(Displayable.BT_MENU); // the peer pauses while it waits
        waitFor(() -> d.mGame.isVisible());
        send(Displayable.BT_CONT);
        waitFor(() -> !d.mGame.isVisible());
        press(SOFT1);
        waitForPacket(Displayable.BT_GAME);
        assertEquals(Displayable.GAME, d.state);
    }

    @Test
    public void theFirstToFinishPlacingWaits() throws Exception {
        connect();
        // Here the MIDlet finishes first: it waits in BT_WAIT_PLACING and sends BT_PLACEFINISHED,
        // and the peer's BT_GAME starts the game with the local side on turn.
        press(SOFT1);
        assertEquals(Displayable.BT_WAIT_PLACING, d.state);
        waitForPacket(Displayable.BT_PLACEFINISHED);
        send(Displayable.BT_GAME);
        waitFor(() -> d.state == Displayable.GAME);
        assertEquals(Displayable.LOCAL, d.activeSide);
    }

    @Test
    public void shotsGoOutAndTheirAnswersComeBack() throws Exception {
        play();
        // RIGHT and DOWN move the enemy cursor from 0,0 to 1,1, so the shot goes out as cell 1 * 9
        // + 1 = 10, and the MIDlet waits for the answer.
        press(RIGHT, DOWN, FIRE);
        assertEquals(Displayable.BT_WAIT, d.state);
        waitForPacket(Displayable.BT_SET);
        assertEquals(Integer.valueOf(1 * 9 + 1), received.lastElement());
        // A water answer marks the enemy cell with state 5 and passes the turn to the peer.
        send(Displayable.BT_HIT_WATER);
        waitFor(() -> d.activeSide == Displayable.REMOTE);
        assertEquals(5, d.pfRemote.getElement(1, 1).getState());

        // The peer then shoots at a ship cell of the MIDlet's own field, sent as x and y; the
        // MIDlet answers BT_HIT and marks that cell with state 4.
        int cell = GameTest.find(d.pf, true);
        send(Displayable.BT_SET, cell / 9, cell % 9);
        waitForPacket(Displayable.BT_HIT);
        assertEquals(4, d.pf.getElement(cell / 9, cell % 9).getState());
    }

    @Test
    public void pauseShowsOnBothAndBackEndsTheLink() throws Exception {
        connect();
        send(Displayable.BT_MENU); // the peer pauses while placing
        waitFor(() -> d.mGame.isVisible());
        press(FIRE); // Continue here
        waitForPacket(Displayable.BT_CONT);
        assertEquals(Displayable.PLACE, d.state);
        // SOFT2 pauses here too and sends BT_MENU, and the peer's BT_CONT closes the pause menu.
        // Then SOFT2 reopens it, and three DOWNs reach its fourth item, which sends BT_EXIT and
        // returns to the main menu.
        press(SOFT2);
        waitForPacket(Displayable.BT_MENU);
        send(Displayable.BT_CONT);
        waitFor(() -> !d.mGame.isVisible());
        press(SOFT2, DOWN, DOWN, DOWN, FIRE);
        waitForPacket(Displayable.BT_EXIT);
        assertEquals(Displayable.MENU, d.state);
    }

    @Test
    public void gameOverOffersANewGameOnBoth() throws Exception {
        play();
        d.shotCounter = -1;
        // BT_WON ends the game with the local side as winner. FIRE then shows the restart menu and
        // sends BT_DISPLAY_RESTART, and a second FIRE sends BT_RESTART and returns to placing.
        send(Displayable.BT_WON);
        waitFor(() -> d.state == Displayable.GAME_OVER);
        assertEquals(Displayable.LOCAL, d.activeSide); // "You've won"
        press(FIRE);
        assertTrue(d.mRestart.isVisible());
        waitForPacket(Displayable.BT_DISPLAY_RESTART);
        press(FIRE);
        waitForPacket(Displayable.BT_RESTART);
        assertEquals(Displayable.PLACE, d.state);
    }

    @Test
    public void losingTheLastShipTellsThePeerItWon() throws Exception {
        play();
        // The first shot, at 0,0, is answered as water so that the turn passes to the peer.
        press(FIRE);
        waitForPacket(Displayable.BT_SET);
        send(Displayable.BT_HIT_WATER);
        waitFor(() -> d.activeSide == Displayable.REMOTE);
        // 24 direct fires on the own field leave one of the fleet's 25 cells. The peer's shot on
        // that cell is the last hit, so the MIDlet sends BT_WON and shows the game as lost.
        for (int i = 0; i < 24; i++) {
            int cell = GameTest.find(d.pf, true);
            d.pf.setSelectedElement(cell / 9, cell % 9);
            d.pf.fire();
        }
        int cell = GameTest.find(d.pf, true);
        send(Displayable.BT_SET, cell / 9, cell % 9);
        waitForPacket(Displayable.BT_WON);
        waitFor(() -> d.state == Displayable.GAME_OVER);
        assertEquals(Displayable.REMOTE, d.activeSide); // "You've lost"
    }

    @Test
    public void aBrokenLinkReturnsToTheMenu() throws Exception {
        play();
        // Stopping the peer breaks the link, and the MIDlet shows an Alert before falling back to
        // the main menu.
        peer.stop();
        waitFor(() -> Game.display.getCurrent() instanceof javax.microedition.lcdui.Alert);
        waitFor(() -> d.state == Displayable.MENU);
    }
}
