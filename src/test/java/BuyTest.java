/*
 * Checks the buy and send-to-friend screens. On the buy screen, SOFT2 goes back to the menu, SOFT1
 * sends the purchase SMS, and FIRE then ends the MIDlet. Send-to-friend refuses OK until a number
 * is entered, and both OK and Back then return to the game canvas.
 */
import static org.junit.Assert.*;

import de.tuttas.GameAPI.Buyer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class BuyTest extends MidletTest {

    @Test
    public void buyScreenGoesBackOrSendsThePurchaseSms() {
        choose("Buy");
        assertEquals(Displayable.BUY, d.state);
        press(SOFT2);
        assertEquals(Displayable.MENU, d.state);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // The SMS connection reports each message by printing it, so System.out is swapped for a
        // buffer until the line appears, then put back.
        System.setOut(new PrintStream(out, true));
        choose("Buy");
        press(SOFT1);
        waitFor(() -> out.toString().contains("SMS to " + Buyer.SERVICE_NUMBER + ": " + Config.SMS_TXT));
        System.setOut(console);
        assertEquals(Displayable.BUY, d.state);
        press(FIRE);
        assertNull(Game.instance);
    }

    @Test
    public void withoutWmaTheBuyKeyOpensTheShopPage() {
        final String[] request = new String[1];
        Message.addListener((level, title, text, t) -> request[0] = text);
        // A Buyer built here replaces the MIDlet's own, with the canvas as its listener. With it,
        // SOFT1 should report a page request through the emulator's Message listener and leave the
        // buy screen showing.
        Game.buyer = new Buyer("BT-BATTLE", Config.SMS_TXT, Config.SOFTKEY1, Config.SOFTKEY2, Config.MAIN_MENU_Y, d);
        Game.buyer.setListener(d);
        choose("Buy");
        press(SOFT1);
        waitFor(() -> request[0] != null);
        assertTrue(request[0].endsWith("http://wap.games.example/62/"));
        assertEquals(Displayable.BUY, d.state);
    }

    @Test
    public void sendToAFriendNeedsANumberThenReturnsToTheGame() {
        choose("Send2Friend");
        waitFor(() -> Game.display.getCurrent() == Game.form);
        // OK with an empty number keeps the form on screen; once a number is set, OK returns to
        // the canvas.
        Game.form.commandAction(Game.form.ok, Game.form);
        assertSame(Game.form, Game.display.getCurrent());
        Game.form.textField1.setString("5550123");
        Game.form.commandAction(Game.form.ok, Game.form);
        waitFor(() -> Game.display.getCurrent() == d);

        choose("Send2Friend");
        waitFor(() -> Game.display.getCurrent() == Game.form);
        Game.form.commandAction(Game.form.back, Game.form);
        waitFor(() -> Game.display.getCurrent() == d);
    }
}
