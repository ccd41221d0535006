/*
 * A form where the user types a phone number and confirms it to send a fixed invitation text. When
 * the messaging API is present, the form builds its own BuyerWMA with itself as listener. OK with
 * a non-empty number sends through that buyer, otherwise it shows a permanent alert and then the
 * main screen. buyFinished turns the buyer's status code into either a return to the main screen
 * or the same alert. Every screen switch goes through Game.display.
 */
import de.tuttas.GameAPI.Buyer;
import de.tuttas.GameAPI.BuyerListener;
import de.tuttas.GameAPI.BuyerWMA;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public class SendToFriendForm extends Form implements CommandListener,BuyerListener {
	    TextField textField1;
	    Command ok = new Command("OK", Command.OK, 1);
	    Command back = new Command("Back", Command.BACK, 1);
	    Buyer buyer;
	    public SendToFriendForm() {
	        super("Send To...");
	        try {
	            jbInit();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        if (Buyer.isWMAPresent())
	        {
	            // Created only when WMA is present; otherwise buyer stays null, and commandAction
	            // repeats the same check before touching it.
	            buyer = new BuyerWMA("BT-BATTLE",Config.SMS_TXT,Config.SOFTKEY1,Config.SOFTKEY2,Config.MAIN_MENU_Y,null);
	            buyer.setListener(this);
	        }
	    }
	    private void jbInit() throws Exception {
	        // Input is capped at 15 characters; the constraint is switched to PHONENUMBER just
	        // below.
	        textField1 = new TextField("", "", 15, TextField.ANY);
	        textField1.setLabel("Enter Phone Number");
	        textField1.setConstraints(TextField.PHONENUMBER);
	        this.setCommandListener(this);
	        this.addCommand(back);
	        this.addCommand(ok);
	        // The picture is optional: if it cannot be loaded, the form shows only the text field.
	        try {
	        	Image image =  Image.createImage("/send2friend.png");
	        this.append(image);
	        } catch (IOException iox)
	        {
	        	
	        }
	        this.append(textField1);
	        
	    }
	    public void commandAction(Command c, javax.microedition.lcdui.Displayable d) {
	        if (c == ok) {
	            // An empty number makes OK do nothing.
	            if (textField1.getString().length() > 0) {
	                if (!Buyer.isWMAPresent()) {
	                    Alert a = new Alert("Hot to get it","Get the BT-Battle for free! Just download it at http://www.mobile-apps.example/wap direct to your mobile phone!",null,AlertType.CONFIRMATION);
	                    a.setTimeout(Alert.FOREVER);
	                    // The alert stays until dismissed, after which the main Displayable is
	                    // shown.
	                    Game.display.setCurrent(a,Game.displayable);
	                } else {
	                	buyer.sendSMS(textField1.getString(),"Get the BT-Battle for free! Just download it at http://www.mobile-apps.example/wap direct to your mobile phone!");
	                }
	            }
	        } else if (c == back) {
	            Game.display.setCurrent(Game.displayable);
	        }
	    }
	    /**
	     * Status 1 and 4 return straight to the main screen, 2 and 3 show the alert first, and any
	     * other value leaves this form on screen.
	     */
	    public void buyFinished(int status) {
	        if (status == 1) {
	            Game.display.setCurrent(Game.displayable);
	        }
	        else if (status == 3) {
	            Alert a = new Alert("Hot to get it","Get the BT-Battle for free! Just download it at http://www.mobile-apps.example/wap direct to your mobile phone!",null,AlertType.CONFIRMATION);
	            a.setTimeout(Alert.FOREVER);
	            Game.display.setCurrent(a,Game.displayable);
	        } else if (status == 2) {
	            Alert a = new Alert("Hot to get it","Get the BT-Battle for free! Just download it at http://www.mobile-apps.example/wap direct to your mobile phone!",null,AlertType.CONFIRMATION);
	            a.setTimeout(Alert.FOREVER);
	            Game.display.setCurrent(a,Game.displayable);
	            
	        } else if (status == 4) {
	            Game.display.setCurrent(Game.displayable);
	       }
	    }
	    
	}
