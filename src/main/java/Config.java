/*
 * Holds the shared screen size, softkey codes, menu font and layout offsets used by the game
 * screens, plus static helpers: a collect-and-pause routine, a Bluetooth API probe, and a call
 * that asks the platform to open a fixed web page through the running Game instance.
 */
import javax.microedition.lcdui.Font;

public class Config extends ConfigSound {
	public static int		SCREENWIDTH		= 176;
	public static int		SCREENHEIGHT	= 220;
	public final static String SMS_TXT		= "sw 91111072";
	
	public final static int SOFTKEY1  = -6;
	public final static int SOFTKEY2  = -7;
	public static Font      MENU_FONT = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	/**
	 * Computed once from MENU_FONT when the class initializes, so reassigning MENU_FONT later
	 * leaves this value unchanged.
	 */
	public static int       MENU_SIZE = MENU_FONT.getSize();
	public final static int MAIN_MENU_Y      = 38;
	public final static int GAME_MENU_Y      = 108;
	public final static int SHIP_BASELINE    = 49;
	public final static int GAME_MSG_Y       = 3;
	public final static int PLAYFIELD_X      = 7;
	public final static int PLAYFIELD_Y      = 58;
	public final static int HELP_Y           = 24;

    /**
	 * garbage collector and chillout time
	 *  
	 */
	public static void gc() {
		System.gc();
		try {
			Thread.sleep(100);
		} catch (InterruptedException ix) {}//we're ok in case of exception
	}
	public static boolean isBTAPIPresent ()
	{
		try {
		// The lookup may fail with either an exception or a linkage error, and both are treated as
		// the API being absent.
		Class.forName("javax.bluetooth.DiscoveryListener");
		} catch (Exception ex) {
			return false;
		} catch (Error er) {
			return false;
		}
		return true;
	}
static public void noBuy() {
	try {
	   // Needs Game.instance, which the Game constructor sets and quitApp clears; any failure here
	   // is swallowed.
	   Game.instance.platformRequest("http://wap.games.example/62/");
	} catch (Exception ex) {
		
	}
}
}
