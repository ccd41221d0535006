/*
 * MIDlet entry point that wires the program together. The constructor publishes itself as the
 * static instance, creates Config, the send-to-friend form and the main Displayable, then picks a
 * Buyer: BuyerWMA when Buyer.isWMAPresent() is true, otherwise plain Buyer. startApp fetches the
 * Display and shows the main screen. quitApp destroys the MIDlet, signals the platform and clears
 * instance.
 */
import de.tuttas.GameAPI.Buyer;
import de.tuttas.GameAPI.BuyerWMA;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Game extends MIDlet {
    
    public static Game instance;
    public static Displayable displayable;
    public static SendToFriendForm form;
    public static Display display;
    static Buyer buyer;
    Config config;
    public Game() {
        instance = this;
        config = new Config();
        Game.form = new SendToFriendForm();
        Game.displayable = new Displayable();
        if (Buyer.isWMAPresent())
            buyer = new BuyerWMA("BT-BATTLE",Config.SMS_TXT,Config.SOFTKEY1,Config.SOFTKEY2,Config.MAIN_MENU_Y,displayable);
        else
            buyer = new Buyer("BT-BATTLE",Config.SMS_TXT,Config.SOFTKEY1,Config.SOFTKEY2,Config.MAIN_MENU_Y,displayable);
        // The main Displayable is both the buyer's screen argument and the receiver of its
        // callbacks.
        buyer.setListener(displayable);
    }
    
    public void startApp() {
        // Game.display stays null until this runs, and every screen switch in SendToFriendForm
        // goes through it.
        display = Display.getDisplay(this);
        display.setCurrent(Game.displayable);
    }
    
    public void pauseApp() {
    }
    
    public void destroyApp(boolean unconditional) {
    }
    
    public static void quitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        // After this, code reaching Game.instance, such as Config.noBuy, no longer has a MIDlet to
        // call.
        instance = null;
    }
}
