/*
 * Runs a ship-sinking game on a MIDP canvas, where the integer `state` decides what `paint` draws
 * and how `keyPressed` reacts. A loop in `run` repaints and paces each screen. Play moves from the
 * menus through ship placement (PLACE) into turns over two playfields: `pf` holds the player's own
 * ships and `pfRemote` is the field being shot at. Each shot passes through EXPLODE, and
 * `animationFinished` then copies `nextState` and `nextSide` into `state` and `activeSide`. In
 * one-player mode the run loop fires computer shots through `remoteEvent`. In two-player mode
 * shots, replies and pauses travel as small byte commands through `ro` and are handled in
 * `receive`. `exchange` swaps the background image between screens, stopping and restarting the
 * loop around the load.
 */
import de.tuttas.GameAPI.BlendRaster;
import de.tuttas.GameAPI.BuyerListener;
import de.tuttas.GameAPI.MenuItem2;
import de.tuttas.GameAPI.MenuListener2;
import de.tuttas.GameAPI.RasterListener;
import de.tuttas.GameAPI.ScrollText;
import de.tuttas.GameAPI.ScrollTextListener;

import java.io.IOException;
import java.util.Random;

import javax.bluetooth.L2CAPConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every menu, raster, scroll, Bluetooth, remote-object and buyer callback lands on this one object
 * and writes the same `state`, `nextState` and `activeSide` fields that the run loop and key
 * handler read.
 */
public class Displayable extends MyCanvas implements MenuListener2, RasterListener, ScrollTextListener, BTGameListener, RemoteObjectListener, BuyerListener {

    /**
     * Screen states kept in `state`. Each one is a case in both `paint` and `keyPressed`, and
     * `exchange`, `animationFinished` and `select` move between them.
     */
    public final static int MENU = 1;
    public final static int GAME = 2;
    public final static int HELP = 3;
    public final static int PLACE = 4;
    public final static int SHAREWAREINFO = 5;
    public final static int EXPLODE = 6;
    public final static int GAME_OVER = 7;
    public final static int SPLASH = 8;
    public final static int LOADING = 9;
    public final static int BT_SEARCHING = 10;
    public final static int BT_FAILED = 11;
    public final static int BT_WAIT_PLACING = 12;
    public final static int BUY = 13;
    public final static int BT_WAIT = 14;
    
    
    /**
     * Besides naming the current screen, `state` is set to LOADING by `exchange` while an image
     * loads, so input during a load falls into the empty LOADING case.
     */
    public int state;    // Status of the Application see above
    /**
     * Holds the state to return to after an EXPLODE animation, after Continue in the pause menu,
     * or after a remote pause. `exchange` also writes it.
     */
    public int nextState;    // Needed for sequence of states/actions
    /**
     * Copied into `activeSide` by `animationFinished`. A hit keeps the shooter's side and a miss
     * hands the turn over.
     */
    public int nextSide;            // for the following state, who is next ?

    /**
     * ONE_PLAYER lets `run` call `remoteEvent` for computer shots. TWO_PLAYER sends each shot to
     * the peer as BT_SET and waits for its reply.
     */
    public final static int ONE_PLAYER = 1;
    public final static int TWO_PLAYER = 2;
    int mode;
    
    public final static int LOCAL = 1;
    public final static int REMOTE = 2;
    /**
     * LOCAL means this player aims at `pfRemote`. REMOTE shows the own field `pf` and, in
     * one-player mode, lets the run loop fire the computer's shot.
     */
    int activeSide; // local or remote active ?

    /**
     * One-byte command codes sent as `data[0]` through `ro` and dispatched in `receive`. BT_SET
     * carries two more bytes, the column and row of the shot. Since both phones run this code,
     * every code here is both sent and handled in this class.
     */
    public final static byte BT_MENU = 1;
    public final static byte BT_CONT = 2;
    public final static byte BT_EXIT = 3;
    public final static byte BT_SET = 4;
    public final static byte BT_HIT_WATER = 5;
    public final static byte BT_HIT = 6;
    public final static byte BT_SINK = 7;
    public final static byte BT_WON = 8;
    public final static byte BT_PLACEFINISHED = 9;
    public final static byte BT_GAME = 10;
    public final static byte BT_RESTART = 11;
    public final static byte BT_DISPLAY_RESTART = 12;
    
    /**
     * Toggled by the vibration and sound menu items in `select`, which also rewrite the item text
     * to match.
     */
    static boolean vibOption=true;
    static boolean soundOption=true;
    
    // Random number generator
    static Random random = new Random();
    
    // Main Menu
    MyMenu m = new MyMenu("Main Menu");
    /**
     * `select` compares the chosen item against these fields by reference, so each field stands
     * for exactly one action.
     */
    MenuItem2 start1Item = new MenuItem2("One Player", Config.MENU_FONT);       // Start Item
    MenuItem2 start2Item = new MenuItem2("Two Players", Config.MENU_FONT);       // Start Item
    MenuItem2 helpItem = new MenuItem2("Help", Config.MENU_FONT);           // Help Item
    MenuItem2 sendItem = new MenuItem2("Send2Friend", Config.MENU_FONT);           // Send to a friend
    MenuItem2 exitItem = new MenuItem2("EXIT", Config.MENU_FONT);           // Exit Item
    MenuItem2 buyItem = new MenuItem2("Buy", Config.MENU_FONT);           // Buy Item
    MenuItem2 optionen = new MenuItem2("Optionen", Config.MENU_FONT);           // Optionen
    
    // Optionen
    MyMenu mOpt = new MyMenu("Optionen");
    /**
     * `vibItem` and `soundItem` are added to both `mOpt` and `mGame`, so toggling them from either
     * menu changes the same objects and text.
     */
    MenuItem2 vibItem = new MenuItem2("Vibration [on]", Config.MENU_FONT);           // Vibration on
    MenuItem2 soundItem = new MenuItem2("Sound [on]", Config.MENU_FONT);           // Sound on
    MenuItem2 backOptItem = new MenuItem2("Back", Config.MENU_FONT);           // Back
    
    // Game menu for continue, back to main menu
    MyMenu mGame = new MyMenu("Game Paused");
    /**
     * The pause menu, shown during PLACE, GAME, EXPLODE and BT_WAIT_PLACING. Continue restores
     * `nextState`, and Back ends the match.
     */
    MenuItem2 contItem = new MenuItem2("Continue", Config.MENU_FONT);    // Continue
    MenuItem2 backItem = new MenuItem2("Back", Config.MENU_FONT);    // Back to Main Menu
    
    // Menu to restart from game over
    MyMenu mRestart = new MyMenu(" ");
    /**
     * Shown only in two-player mode after game over. Either phone can open it, and
     * BT_DISPLAY_RESTART opens it on the peer too.
     */
    MenuItem2 newGameItem = new MenuItem2("New Game", Config.MENU_FONT);           // New game
    MenuItem2 newGameBackItem = new MenuItem2("Back", Config.MENU_FONT);           // Back to Main Menu
    
    /**
     * Reused for several jobs: the ship being moved during placement, the ship returned by the
     * last shot, and the scratch ship inside `autoPlace`. Each use overwrites the last.
     */
    Ship tmpShip;           // temp. Ship for Placement

    PlayField pf;           // Playfield for the game
    PlayField pfRemote;     // remote playfield 
    ShipManager sm;         // local Shipmanager
    ShipManager smRemote;   // remote Shipmanager

    String gameMsg = "";    // Hit ? etc
    
    BlendRaster br;         // Rasterobjekt 
    ScrollText st;          // Scrollobject
    ScrollText stHelp;
    /**
     * Set to 20 by `startNewGame` and decremented by `testShareware` once per own shot. A value of
     * -1 skips the limit entirely.
     */
    int shotCounter;
    
    Image titelImage;   // Backgroundimage 
    Image leftImage;    // Left arrow
    Image rightImage;   // Right arrow
    
    /**
     * Cleared by `stopSleep` so that a pending `sleep` loop exits at its next 100 ms slice.
     */
    boolean sleep;
    
    /**
     * Search progress from 0 to 200. `paint` draws `w * percent / 200` pixels of the bar.
     */
    int percent=0;      // Prozentzahl fuer Balken

    RemoteObject ro;
    
    BTGame btg;
    /**
     * Passed in by `connected`. When it equals 2 the local side takes the first turn once both
     * sides have placed their ships; any other value gives the first turn to the peer.
     */
    int connectState;
    
    String BTInfoMsg;
    String BTResultMsg;
    
    /**
     * Last command received other than BT_MENU or BT_CONT. Placement checks it for
     * BT_PLACEFINISHED to learn whether the peer is already waiting.
     */
    byte lastBTCommand;
    
    /**
     * Eight entries in placement order, each passed as the third argument of `new Ship`.
     * `startNewGame` hands this array to `shipsToPlace`.
     */
    final static int[] allShips = {5,4,4,3,3,2,2,2};
    int[] shipsToPlace; // New turn, ships to place
    /**
     * Index into `shipsToPlace` of the ship currently being placed by hand. `autoPlace` on `pf`
     * starts from this index, so ships already placed by hand are kept.
     */
    int shipCounter;
    
    public Displayable() {
      
        // Screen size is taken from the canvas only when Config still holds 0. This has to happen
        // before the raster and scroll texts below are sized from it.
        if (Config.SCREENWIDTH == 0) {
            Config.SCREENWIDTH = this.getWidth();
        }
        if (Config.SCREENHEIGHT == 0) {
            Config.SCREENHEIGHT = this.getHeight();
        }


        // Menu setup and image loading. An exception is only printed, and construction continues.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // `sm` tracks the player's ships on `pf`, and `smRemote` tracks the opponent's ships that
        // `autoPlace` puts on `pfRemote`.
        sm = new ShipManager();
        smRemote = new ShipManager();

        pf = new PlayField(0);
        // `pfRemote` is built with 3. This is the same value that `clear(3)` writes after
        // placement and that the FIRE branch of `keyPressed` requires in a cell before it allows a
        // shot.
        pfRemote = new PlayField(3);
        
        // The own field shows no selection highlight. Only `pfRemote` has a movable cursor during
        // play.
        pf.selectedElement.select(false);
        
        // Create raster
        br = new BlendRaster(Config.PLAYFIELD_X, Config.PLAYFIELD_Y, pf.width, pf.height ,10,10,0x96A4E8);
        // The raster covers the playfield rectangle and is reset and painted on the shareware and
        // game-over screens. Its `isFinished` gates drawing the text on top of it.
        br.setListener(this);
        br.speed = 10;

        // The shareware text is wrapped to the playfield width. `st` scrolls it inside the clip
        // set in `paint`, and `scrollFinished` returns to the main menu when it ends.
        FormatString fs = new FormatString("You are currently use the shareware version. This version is limited to only 20 shots. Please buy the registered version for only 3 EUR. To buy the registered version just select BUY from the main menu or visit www.shareware-shop.example!", Config.MENU_FONT, Config.PLAYFIELD_X, Config.PLAYFIELD_Y, pf.width, pf.height);
        st = new ScrollText(fs.txt, pf.width, pf.height,1);
        st.setListener(this);
        
        fs = new FormatString("HOW TO PLAY\n \n You can play against the computer or again a second player via blue tooth. So just select One Player to play agains the computer or Two Players to play against a second player via blue tooth. First you need to place your ships on the playfield. Move you ships by pressing left (4) / right (6) or up (2) / down (8) and place the ship by pressing fire (5). You can rotate you ship by pressing '*' or just place you ships automatic by pressing the left soft key.\n \n After placing you ships you can select the field to shoot by selecting the field while pressing left (4) / right (6) or up (2) / down (8) and fire by pressing fire (5). If you hit a ship you can continue, if not the oposite side can fire. If all the ships from one side are destroyed the oposite side wins!", Config.MENU_FONT, 0, 0, Config.SCREENWIDTH, Config.SCREENHEIGHT);
        // HELP_Y pixels shorter, matching the clip below the "Help" title in paint.
        stHelp = new ScrollText(fs.txt, Config.SCREENWIDTH, Config.SCREENHEIGHT-Config.HELP_Y,1);
        // Help scrolls under `run`'s 25 ms pacing, and the UP/DOWN keys change its speed.
        stHelp.setListener(this);
        
        // Ro Remote Object that hanles the connection to the remote device        
        ro = new RemoteObject(100);
        
        // Starts the `run` loop. The loop keeps going only while `super.runner` still refers to
        // its own thread, so replacing `runner` ends an old loop.
        this.startThread();
        
        
    }

    /**
     * Builds the four menus and loads the images. The Two Players item appears only when the
     * Bluetooth API is present.
     */
    private void jbInit() throws Exception { 
        
        m.addMenuItem(start1Item);
        if (Config.isBTAPIPresent()) {
            m.addMenuItem(start2Item);
        }
        m.addMenuItem(optionen);
        m.addMenuItem(sendItem);
        m.addMenuItem(helpItem);
        m.addMenuItem(buyItem);
        m.addMenuItem(exitItem);    // Exitspiel item
        m.setListener(this);
        m.setVisible(true);
        
        mOpt.addMenuItem(vibItem);
        mOpt.addMenuItem(soundItem);
        mOpt.addMenuItem(backOptItem);
        mOpt.setListener(this);
        
        mGame.addMenuItem(contItem);
        // The same two toggle items as in `mOpt`, so the options can also be changed while paused.
        mGame.addMenuItem(vibItem);
        mGame.addMenuItem(soundItem);
        mGame.addMenuItem(backItem);
        mGame.setListener(this);
        
        mRestart.addMenuItem(newGameItem);
        mRestart.addMenuItem(newGameBackItem);
        mRestart.setListener(this);
        
        // If any of the three images fails to load, the splash is skipped: the state goes straight
        // to MENU and the title image is loaded instead.
        try {
            leftImage = Image.createImage("/de/tuttas/GameAPI/left.png");
            rightImage = Image.createImage("/de/tuttas/GameAPI/right.png");
            titelImage = Image.createImage("/splash.png");
            state = SPLASH;
        } catch (IOException iox) {
            state = MENU;
            titelImage = Image.createImage("/titel.png");
        }
    }

    /**
     * Paces the repaint loop per state. EXPLODE, SHAREWAREINFO and GAME_OVER tick every 100 ms for
     * animation. The search screen ticks every 500 ms and advances `percent`, so the bar takes 200
     * × 0.5 s = 100 s to fill. Help uses a plain 25 ms `Thread.sleep` that `stopSleep` cannot
     * shorten.
     */
    public void run() {
        Thread thisThread = Thread.currentThread();
        while (super.runner == thisThread) {
            this.repaint();
            if (state == EXPLODE || state == SHAREWAREINFO || state == GAME_OVER) {
                sleep(100);
            } else if (state == BT_SEARCHING) {
                sleep(500);
                // Capped at 200 so the red bar never grows wider than its outline.
                if (percent < 200) {
                    percent++;
                }
            } else if (state == HELP) {
                try {
                    Thread.sleep(25);
                } catch (InterruptedException ix) {
                }
            } else if (state == SPLASH) {
                // A 3000 ms wait is 30 slices of 100 ms. A key press on the splash calls
                // `stopSleep` and ends the wait at the next slice.
                sleep(3000);
                exchange("/titel.png", Displayable.MENU);
            } else {
                sleep(500);
                // The computer fires at most once per 500 ms tick, and never while the pause menu
                // is open.
                if (state == GAME && !mGame.isVisible() && activeSide == REMOTE && mode == ONE_PLAYER) // If in game and not paused, remote and current opposite side - one player mode - hit the pf
                {
                    remoteEvent();
                }
            }
        }
        
    }
    
    /*
     * keyPressed - handles key input depending on the state
     * 
     */
    public void keyPressed(int keyCode) {
        // `getGameAction` can throw for a code that is not a valid key. `action` then stays 0,
        // which matches no case, so only raw key code tests can still fire.
        int action=0;
        try {
            action = getGameAction(keyCode);
        } catch (Exception e){
        }
        
        switch(state) {
            case LOADING: break;
            case HELP:
                switch (action) {
                        // Speed is kept at 0 or above. Any key other than UP or DOWN leaves help.
                        case UP: stHelp.speed--;
                                    if (stHelp.speed <0)
                                        stHelp.speed =0;
                                    break;
                        case DOWN: stHelp.speed++;break;
                        default:
                                exchange("/titel.png", MENU);
                                m.setVisible(true);
                                break;
                }
                break;
            case SPLASH:    stopSleep();
                            break;
            case MENU: {
                // The options menu is shown under the MENU state too, so arrow keys go to `mOpt`
                // whenever it is visible.
                MyMenu me = m;
                if (mOpt.isVisible()) me=mOpt;
                switch(action) {
                    case UP: me.previous();break;
                    case DOWN: me.next();break;
                    case FIRE: me.select(); break;
                }}
                break;
            case BUY:
                Game.buyer.keyPressed(keyCode, action);
                break;
            case BT_SEARCHING:
                // Either soft key or FIRE cancels the search.
                if (keyCode == Config.SOFTKEY1 || keyCode == Config.SOFTKEY2 || action == FIRE) {
                    btg.stop();
                    state = MENU;
                }
                break;
            // Any key leaves the failure screen.
            case BT_FAILED:
                btg.stop();
                state = MENU;
                break;
            // Only the scroll speed can change here. Leaving this screen happens in
            // `scrollFinished`.
            case SHAREWAREINFO: 
                switch (action) {
                        case UP: st.speed--;
                                    if (st.speed <0)
                                        st.speed =0;
                                    break;
                        case DOWN: st.speed++;break;
                }
                break;
            // During an explosion only the pause menu takes input. Other keys are ignored until
            // `animationFinished` changes the state.
            case EXPLODE:
                if (mGame.isVisible()) {
                    removePauseButton();
                    switch(action) {
                        case UP: mGame.previous();break;
                        case DOWN: mGame.next();break;
                        case FIRE: mGame.select(); break;
                    }
                }
                break;
            case PLACE: { 
                // While paused, keys drive the pause menu and never move the ship.
                if (mGame.isVisible()) {
                    switch(action) {
                        case UP: mGame.previous();break;
                        case DOWN: mGame.next();break;
                        case FIRE: mGame.select(); break;
                    }
                    break;
                }
                // The peer is told to show its pause menu too, and `nextState` makes Continue
                // return to placement.
                if (keyCode == Config.SOFTKEY2) {
                    ro.send(new byte[]{BT_MENU});
                    nextState = PLACE;
                    mGame.setVisible(true);
                    super.removePauseButton();
                } else if (keyCode == Config.SOFTKEY1) {
                    pf.removeShip(tmpShip);
                    pfRemote.selectedElement.select(false);
                    pfRemote.selectedElement = pfRemote.getElement(0,0);
                    pfRemote.selectedElement.select(true);
                    
                    autoPlace(shipsToPlace, pf);
                    if (mode == ONE_PLAYER) {
                        autoPlace(shipsToPlace, pfRemote);
                    }
                    // Resets the target field's cells to 3, the cell state the FIRE branch
                    // requires.
                    pfRemote.clear(3);
                    if (mode == TWO_PLAYER) {
                        if (lastBTCommand == BT_PLACEFINISHED) {
                            state = GAME;
                            ro.send(new byte[]{BT_GAME});
                            if (connectState == 2) {
                                activeSide = LOCAL;
                            } else {
                                activeSide = REMOTE;
                            }
                        } else {
                            state = BT_WAIT_PLACING;
                            ro.send(new byte[]{BT_PLACEFINISHED});
                        }
                    } else {
                        state = GAME;
                    }
                } else if (keyCode == KEY_STAR) {
                    pf.removeShip(tmpShip);
                    tmpShip.rotate();
                    try 
                    {
                        pf.setShip(tmpShip);
                    } catch (Exception e){
                        pf.removeShip(tmpShip);
                        tmpShip.rotate();
                        try {
                            pf.setShip(tmpShip);
                        } catch (Exception ee) {}
                    }
                } else try {
                    // Each move removes the ship, shifts it and sets it again. An exception from
                    // `setShip` skips the rest of the switch through the catch below.
                    pf.selectedElement.select(false);
                    switch (action) {
                        case UP: pf.removeShip(tmpShip);
                                 tmpShip.up();
                                 pf.setShip(tmpShip);
                                 break;
                        case LEFT: pf.removeShip(tmpShip);
                                 tmpShip.left();
                                 pf.setShip(tmpShip);
                                 break;                            
                        case RIGHT: pf.removeShip(tmpShip);
                                 tmpShip.right();
                                 pf.setShip(tmpShip);
                                 break;
                        case DOWN: pf.removeShip(tmpShip);
                                 tmpShip.down();
                                 pf.setShip(tmpShip);
                                 break;
                        // The ship is fixed only when `getElementState` returns 1, the same test
                        // `autoPlace` uses to accept a random position. On success `placeNewShip`
                        // brings up the next ship or ends placement.
                        case FIRE: if (tmpShip.getElementState() == 1) {
                                      sm.add(tmpShip);
                                      pf.fixShip(tmpShip);
                                      
                                      placeNewShip();
                                  }
                                  break;
                    }
                } catch (Exception e) {
                }
            }
            break;
            // While paused, keys drive the pause menu instead of the cursor.
            case GAME:  if (mGame.isVisible()) {
                            removePauseButton();
                            switch(action) {
                                case UP: mGame.previous();break;
                                case DOWN: mGame.next();break;
                                case FIRE: mGame.select(); break;
                            }
                            break;
                        }
                         // Either soft key pauses both phones and remembers GAME for Continue.
                         if (keyCode == Config.SOFTKEY2 || keyCode == Config.SOFTKEY1) {
                            ro.send(new byte[]{BT_MENU});
                            nextState = GAME;
                            mGame.setVisible(true);
                            super.removePauseButton();
                         } else if (activeSide == LOCAL) {
                            switch (action) {
                                        // UP on the top row moves focus from the field to the ship
                                        // strip, but only when the strip has another page. The
                                        // field cursor is hidden while the strip has focus.
                                        case UP: if (pfRemote.selectedY == 0 && (sm.hasNext() || sm.hasPrevious())) {
                                                    sm.setActive(true);
                                                    pfRemote.selectedElement.setSelected(false);
                                                } else pfRemote.up();
                                                 break;
                                        // With the strip focused, LEFT and RIGHT page through the
                                        // ships instead of moving the cursor.
                                        case LEFT: if (!sm.isActive())
                                                    pfRemote.left();
                                            else sm.previous();
                                            break;                            
                                        case RIGHT: if (!sm.isActive())
                                                    pfRemote.right();
                                             else sm.next();
                                            break;
                                        case DOWN:  if (sm.isActive()) {
                                                        sm.setActive(false);    
                                                        pfRemote.selectedElement.setSelected(true);
                                                    } else pfRemote.down();
                                            break;
                                        // Only cells still in state 3 can be shot. Cells already
                                        // answered are set to 4 or 5 elsewhere, so a second shot
                                        // on them is ignored.
                                        case FIRE: if (pfRemote.selectedElement.getState() != 3) break;
                                                   // In two-player mode the shot goes to the peer as
                                                   // three bytes, and this side waits in BT_WAIT until
                                                   // `receive` gets the answer. The shareware count for
                                                   // it is taken in `receive`.
                                                   if (mode == TWO_PLAYER) {
                                                        ro.send(new byte[]{BT_SET,(byte)pfRemote.selectedX, (byte)pfRemote.selectedY});
                                                        state = BT_WAIT;
                                                        gameMsg = "";
                                                        break;
                                                   }
                                                   if (mode == ONE_PLAYER) {
                                                       // When this shot reaches the shareware limit,
                                                       // `testShareware` has already switched to
                                                       // SHAREWAREINFO and the shot is not fired.
                                                       if (!testShareware()) {
                                                            tmpShip = pfRemote.fire();
                                                            if (tmpShip != null) {
                                                                pfRemote.selectedElement.explode();
                                                                state = EXPLODE;
                                                                nextState = GAME;
                                                                nextSide = LOCAL;
                                                                stopSleep();
                                                                // A `hitCounter` of 0 means the ship is sunk. Only
                                                                // then is `smRemote` checked for game over. After a
                                                                // hit the player keeps the turn; after a miss
                                                                // `nextSide` passes it to the computer.
                                                                if (tmpShip.hitCounter == 0) {
                                                                    gameMsg = "Ship destroyed";
                                                                    if (smRemote.isGameOver()) {
                                                                        nextState = GAME_OVER;
                                                                    }
                                                                } else {
                                                                    gameMsg = "Hit !!";
                                                                }
                                                            } else {
                                                                pfRemote.selectedElement.water();
                                                                state = EXPLODE;
                                                                nextState = GAME;    
                                                                nextSide = REMOTE;
                                                                Config.soundWater();
                                                                gameMsg = "Water";
                                                           }
                                                        }
                                                    }
                                  break;
                        }
                    
            }
            break;
            case GAME_OVER:
                // In one-player mode any key returns to the title menu.
                if (mode == ONE_PLAYER) {
                    mGame.setVisible(false);
                    m.setVisible(true);
                    exchange("/titel.png", Displayable.MENU);
                } else {
                    // In two-player mode the first key opens the restart menu here and on the
                    // peer. Later keys navigate it.
                    if (!mRestart.isVisible()) {
                        mRestart.setVisible(true);
                        ro.send(new byte[]{BT_DISPLAY_RESTART});
                    } else switch(action) {
                        case UP: mRestart.previous();break;
                        case DOWN: mRestart.next();break;
                        case FIRE: mRestart.select(); break;
                    }
                }
                break;
            case BT_WAIT_PLACING:
                // Soft keys pause as in the other game states, with BT_WAIT_PLACING as the state
                // to resume.
                if (keyCode == Config.SOFTKEY2 || keyCode == Config.SOFTKEY1) {
                    ro.send(new byte[]{BT_MENU});
                    nextState = BT_WAIT_PLACING;
                    mGame.setVisible(true);
                    super.removePauseButton();
                } else switch(action) {
                        case UP: mGame.previous();break;
                        case DOWN: mGame.next();break;
                        case FIRE: mGame.select(); break;
                }
                break;
        }
        
       // Repaints after every key, whatever the state, so changes show without waiting for the
       // loop.
       this.repaint();
    }
    
    /**
     * Returns true when this shot uses up the limit, and switches to SHAREWAREINFO with the raster
     * and text restarted. Starting from 20, calls 1 to 19 bring the counter to 1 and return false;
     * call 20 reaches 0 and returns true.
     */
    public boolean testShareware () {
        if (shotCounter != -1) {
            shotCounter--;
            if (shotCounter == 0) {
                state = SHAREWAREINFO;
                Config.soundStart();
                st.reset();
                br.reset();
                return true;
            }
        }
        return false;
    }
    
    /*
     * sleep - own sleep function. A sleeping thread can be stopped immediatelly with stopSleep method.
     * This is needed to react faster on an event. Otherwise the thread must wait long times till it can handle a new turn.
     * 
     */
    public void sleep(long millis) {
        sleep = true;
        
        for(int i=0; i<millis/100 && sleep; i++)
        {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ix){
            }
            
        }
    }
    
    /*
     * stopSleep - stops a sleeping thread running with sleep method
     * 
     */
    public void stopSleep() {
        sleep = false;
    }
    
    /*
     * remoteEvent - Triggers a remote Shot, when in one player mode and it's the remotes state to shoot
     * 
     */
    public void remoteEvent() {
        // `pf.ki()` returns the hit ship or null. On a hit `nextSide` keeps the current side,
        // REMOTE, so the computer shoots again after the explosion. A miss hands the turn to the
        // player.
        tmpShip = pf.ki(); // AI shot
        if (tmpShip != null) {
            tmpShip.explode();
            state = EXPLODE;
            nextSide = activeSide;
            stopSleep();
            // The GAME_OVER check runs first, and GAME is set only when the game is not over, so a
            // winning shot is never overwritten.
            if (sm.isGameOver()) {
                nextState = GAME_OVER;
            }
            if (nextState != GAME_OVER) {
                nextState = GAME;
            }
        } else {
             Config.soundWater();
             state = EXPLODE;
             nextState = GAME;    
             nextSide = LOCAL;
        }
    }

    /*
     * paint - draws everything to the screen depending on the state
     * 
     * 
     */
    public void paint(Graphics g) {
        
        // `startPaint` returns the Graphics to draw on, and `stopPaint` at the end pairs with it.
        // Every case below draws between those two calls.
        g = super.startPaint(g);
        
        // `exchange` sets the image to null while loading the next one, so a repaint in that gap
        // draws nothing.
        if (titelImage == null) {
            return;
        }
        g.drawImage(titelImage,0,0, Graphics.LEFT | Graphics.TOP);
        
        switch(state) {
            case HELP: 
                g.setFont(Config.MENU_FONT);
                g.setColor(0x543F26);
                // The title is drawn with a full-screen clip. The clip then narrows to the area
                // below HELP_Y so the scrolling text cannot cover the title.
                g.setClip(0,0,Config.SCREENWIDTH,Config.SCREENHEIGHT);
                g.drawString("Help", Config.SCREENWIDTH/2, Config.GAME_MSG_Y, Graphics.HCENTER | Graphics.TOP);
                g.setColor(0xFFFFFF);
                g.setClip(0,Config.HELP_Y,Config.SCREENWIDTH,Config.SCREENHEIGHT-Config.HELP_Y);
                stHelp.paint(g);
                break;
            case MENU:
                g.setFont(Config.MENU_FONT);
                // Both menus are painted at the same y. `select` keeps only one of them visible at
                // a time.
                m.paint(g, Config.MAIN_MENU_Y);
                mOpt.paint(g, Config.MAIN_MENU_Y);
                break;
            case GAME:
            case EXPLODE:
                if (mGame.isVisible()) {
                    g.setFont(Config.MENU_FONT);
                    mGame.paint(g,Config.GAME_MENU_Y);
                    break;
                }
                sm.paint(g,Config.SHIP_BASELINE);
                g.setColor(0x543F26);
                g.setFont(Config.MENU_FONT);
                // On the opponent's turn the own field `pf` is shown so the player sees incoming
                // shots. On the local turn the target field `pfRemote` is shown, with `gameMsg`
                // replacing "Your Turn" while it is set.
                if (activeSide == REMOTE) {
                    if (mode == ONE_PLAYER)
                        g.drawString("Computers Turn", Config.SCREENWIDTH/2, Config.GAME_MSG_Y, Graphics.TOP | Graphics.HCENTER);
                    else g.drawString("Remotes Turn", Config.SCREENWIDTH/2, Config.GAME_MSG_Y, Graphics.TOP | Graphics.HCENTER);
                    pf.paint(g,Config.PLAYFIELD_X,Config.PLAYFIELD_Y);
                } else {
                    if (gameMsg != "")
                        g.drawString(gameMsg, Config.SCREENWIDTH/2, Config.GAME_MSG_Y, Graphics.TOP | Graphics.HCENTER);
                    else g.drawString("Your Turn", Config.SCREENWIDTH/2, Config.GAME_MSG_Y, Graphics.TOP | Graphics.HCENTER);
                    pfRemote.paint(g,Config.PLAYFIELD_X,Config.PLAYFIELD_Y);
                }
                // The arrows show only while the ship strip has focus, one for each direction that
                // has another page.
                if (sm.isActive()) {
                    if (sm.hasNext()) 
                        g.drawImage(rightImage, Config.SCREENWIDTH, Config.SHIP_BASELINE, Graphics.RIGHT | Graphics.BOTTOM);
                    if (sm.hasPrevious())
                        g.drawImage(leftImage, 0, Config.SHIP_BASELINE,  Graphics.LEFT | Graphics.BOTTOM);
                }
                break;
            case BT_WAIT: {
                g.setColor(0x543F26);
                g.setFont(Config.MENU_FONT);
                g.drawString("waiting", Config.SCREENWIDTH/2, Config.GAME_MSG_Y, Graphics.TOP | Graphics.HCENTER);
                pfRemote.paint(g,Config.PLAYFIELD_X,Config.PLAYFIELD_Y);
                sm.paint(g,Config.SHIP_BASELINE);
                }
                break;
            case PLACE: 
                        
                {
                    // The pause menu replaces the whole placement screen, including the ship
                    // preview.
                    if (mGame.isVisible()) {
                        g.setFont(Config.MENU_FONT);
                        mGame.paint(g,Config.GAME_MENU_Y);
                        break;
                    }
                    pf.paint(g,Config.PLAYFIELD_X,Config.PLAYFIELD_Y);
                    tmpShip.paint(g,0,Config.SHIP_BASELINE);
                    g.setFont(Config.MENU_FONT);
                    g.setColor(0x543F26);
                    g.drawString("Place Ship", Config.SCREENWIDTH/2, Config.GAME_MSG_Y, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            case LOADING:
                g.setFont(Config.MENU_FONT);
                g.setColor(0x543F26);
                g.drawString("Loading..", Config.SCREENWIDTH/2, Config.GAME_MSG_Y, Graphics.TOP | Graphics.HCENTER);
                break;
            case SPLASH: break;
            // The target field is centred at the bottom of the screen. The raster then plays over
            // it, and the shareware text scrolls in the same rectangle once the raster has
            // finished.
            case SHAREWAREINFO: {
                        sm.paint(g, Config.SHIP_BASELINE);
                        g.setFont(Config.MENU_FONT);
                        g.setColor(0x40);
                        g.drawString("Shareware Limit", Config.SCREENWIDTH/2, Config.GAME_MSG_Y, Graphics.TOP | Graphics.HCENTER);
                        pfRemote.paint(g, (Config.SCREENWIDTH - pf.width)/2, Config.SCREENHEIGHT-pf.height);
                        br.paint(g);
                        if (br.isFinished()) {
                            g.setClip((Config.SCREENWIDTH - pf.width)/2, Config.SCREENHEIGHT-pf.height, pf.width, pf.height);
                            g.setFont(Config.MENU_FONT);
                            g.setColor(0xFFFFFF);
                            st.paint(g);
                        }
                    }
                    break;
            case GAME_OVER: {
                        g.setColor(0x543F26);
                        g.drawString("Game Over", Config.SCREENWIDTH/2, Config.GAME_MSG_Y, Graphics.TOP | Graphics.HCENTER);
                        // `activeSide` at the end tells the result. REMOTE means the opponent made
                        // the last winning shot, so the own field is shown with a losing message;
                        // otherwise the target field is shown with "You've won".
                        if (activeSide == REMOTE) {
                            pf.paint(g,Config.PLAYFIELD_X,Config.PLAYFIELD_Y);
                        } else {
                            pfRemote.paint(g,Config.PLAYFIELD_X,Config.PLAYFIELD_Y);
                        }
                        sm.paint(g,Config.SHIP_BASELINE);
                        br.paint(g);
                        if (br.isFinished()) {
                            g.setColor(0x40);
                            if (mRestart.isVisible()) {
                                mRestart.paint(g,Config.GAME_MENU_Y);
                                break;
                            }
                            if (activeSide == REMOTE)
                                if (mode == ONE_PLAYER)
                                    g.drawString("Computer wins", Config.SCREENWIDTH/2, Config.SCREENHEIGHT-pf.height + pf.height/2, Graphics.TOP | Graphics.HCENTER);
                                else g.drawString("You've lost", Config.SCREENWIDTH/2, Config.SCREENHEIGHT-pf.height + pf.height/2, Graphics.TOP | Graphics.HCENTER);
                            else g.drawString("You've won", Config.SCREENWIDTH/2, Config.SCREENHEIGHT-pf.height + pf.height/2, Graphics.TOP | Graphics.HCENTER);
                        }
                        }
                break; 
            case BT_SEARCHING: {
                g.setFont(Config.MENU_FONT);
                g.setColor(0x543F26);
                g.drawString("Two Players", Config.SCREENWIDTH/2, Config.GAME_MSG_Y, Graphics.TOP | Graphics.HCENTER);
              
                g.setColor(0x40);
                g.drawString("Searching..", Config.SCREENWIDTH/2, Config.MAIN_MENU_Y, Graphics.TOP | Graphics.HCENTER);
                // Progress bar sized from the small font. For example, with "Searching.." 60 px
                // wide and `percent` at 100, the fill is 60 × 100 / 200 = 30 px. The outline is
                // drawn one pixel larger on every side.
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.drawString(BTInfoMsg, Config.SCREENWIDTH/2, Config.MAIN_MENU_Y+Config.MENU_FONT.getHeight(), Graphics.TOP | Graphics.HCENTER);
                int w = g.getFont().stringWidth("Searching..");
                int h = g.getFont().getHeight()/2;
                g.setColor(0);
                g.drawRect(Config.SCREENWIDTH/2 - w/2 - 1,Config.MAIN_MENU_Y+2*Config.MENU_FONT.getHeight()-1,w+1, h+1);
                g.setColor(0xFF0000);
                g.fillRect(Config.SCREENWIDTH/2 - w/2,Config.MAIN_MENU_Y+2*Config.MENU_FONT.getHeight(), (w * percent) / 200, h);
                }
                break;
            case BT_FAILED:
                {
                g.setFont(Config.MENU_FONT);
                g.drawString("Two Players", Config.SCREENWIDTH/2, Config.GAME_MSG_Y, Graphics.TOP | Graphics.HCENTER);
                g.setColor(0x543F26);
                g.drawString(BTResultMsg, Config.SCREENWIDTH/2, Config.MAIN_MENU_Y, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            case BT_WAIT_PLACING: {
                if (mGame.isVisible()) {
                    mGame.paint(g,Config.GAME_MENU_Y);
                    break;
                }
                pfRemote.paint(g,Config.PLAYFIELD_X,Config.PLAYFIELD_Y);
                sm.paint(g,Config.SHIP_BASELINE);
                g.setFont(Config.MENU_FONT);
                g.setColor(0x543F26);
                g.drawString("Waiting for remote..", Config.SCREENWIDTH/2, Config.GAME_MSG_Y, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            // Draws the heading, then leaves the rest of the screen to `Game.buyer`, which also
            // receives this state's keys.
            case BUY: {
                g.setFont(Config.MENU_FONT);
                g.setColor(0x543F26);
                g.drawString("Buy", Config.SCREENWIDTH/2, Config.GAME_MSG_Y, Graphics.TOP | Graphics.HCENTER);
                g.setColor(0xFFFFFF);
                Game.buyer.paint(g);
                break;
            }
        
        }        
        
        super.stopPaint(g);
    }

    /*
     * startNewGame - Starts the game at the place state, needs to get the first ship
     * 
     */
    public void startNewGame(int[] ships) { 
        state = PLACE;
        nextState = 0;
        activeSide = LOCAL;
        mGame.setVisible(false);
        mRestart.setVisible(false);
        super.addPauseButton("Place All");
        shipsToPlace = ships;
        shipCounter = 0;
        shotCounter = 20;
        gameMsg = "";
        
        pf.removeShips();
        pfRemote.removeShips();
        pfRemote.selectedElement.selected = false;
        sm.removeAll();
        smRemote.removeAll();
        // Only the first ship is created here. `placeNewShip` creates each following one after a
        // FIRE.
        tmpShip = new Ship(0,0, ships[0]);
        br.reset();
       
        try {
            pf.setShip(tmpShip);
        } catch (Exception e){
        }
        pf.selectedElement.select(false);
        startThread();
    }
    
    /*
     * autoPlace - Places the remaining ships randomly on the given playfield
     * 
     */
    public void autoPlace(int[] types, PlayField field) {
        // Places `types` on `field` at random. Each position is `(nextInt() >>> 1) % 9`, where the
        // unsigned shift keeps the value non-negative, so the range is 0 to 8; about half of the
        // ships are rotated. A rejected spot decrements `i` so the same ship is tried again. The
        // own field starts at `shipCounter`, keeping hand-placed ships, while the target field
        // starts at 0.
        int i = 0;
        if (field == pf) i = shipCounter;
        for(;i<types.length;i++) {
            int ix = ((random.nextInt()) >>> 1) % 9;
            int iy = ((random.nextInt()) >>> 1) % 9;
            int ir = ((random.nextInt()) >>> 1) % 100;
            
            tmpShip = new Ship(ix,iy,types[i]);
            if (ir < 50) tmpShip.rotate();
            try {
                field.setShip(tmpShip);
                if (tmpShip.getElementState() == 1) {
                    // Accepted ships are registered with the manager that belongs to the field, so
                    // game-over checks cover them.
                    if (field == pf)
                        sm.add(tmpShip);
                    else smRemote.add(tmpShip);
                    field.fixShip(tmpShip);
                } else {
                    field.removeShip(tmpShip);
                    i--;
                }
            } catch (Exception e) {
                field.removeShip(tmpShip);
                i--;
            }
        }      
    }
    
    /**
     * Advances to the next ship. After the last one, the target field is auto-filled and reset to
     * 3, and the game starts or waits for the peer, exactly as the "Place All" soft key does.
     */
    public void placeNewShip() {
        shipCounter++;
        if (shipCounter >= shipsToPlace.length) {
            autoPlace(shipsToPlace, pfRemote);
            pfRemote.clear(3);
            if (mode == TWO_PLAYER) {
                if (lastBTCommand == BT_PLACEFINISHED) {
                    state = GAME;
                    ro.send(new byte[]{BT_GAME});
                    if (connectState == 2) {
                        activeSide = LOCAL;
                    } else {
                        activeSide = REMOTE;
                    }    
                } else {
                    state = BT_WAIT_PLACING;
                    ro.send(new byte[]{BT_PLACEFINISHED});    
                }
            } else state = GAME;
        } else {
            tmpShip = new Ship(0,0, shipsToPlace[shipCounter]);
            try {
                pf.setShip(tmpShip);
                Config.soundSelect();
            } catch (Exception e){
            }
        }
    }

    /*
     * select - MenuSelection for the different items in the main menus
     * (pressing fire)
     * 
     */
    public void select(MenuItem2 mi) {
        // Menu dispatch by item identity. Each branch switches screens, usually through
        // `exchange`.
        Config.soundSelect();
        if (mi == start1Item) {
            // The background is loaded first under LOADING; `startNewGame` then moves the state on
            // to PLACE.
            exchange("/bg.png", LOADING);
            mode = ONE_PLAYER;
            startNewGame(allShips);
            m.setVisible(false);
            Config.soundStart();
        } else if (mi == buyItem) {
            exchange("/help.png", BUY);
        } else if (mi == sendItem) {
            Game.display.setCurrent(Game.form);
        } else if (mi == start2Item) {
            connectState = 0;
            // The Bluetooth game object is created once and reused across searches. The search
            // screen starts with an empty progress bar.
            if (btg == null) {
                btg = new BTGame("BT-BATTLE");
            }
            
            state = BT_SEARCHING;
            percent = 0;
            btg.setListener(this);
        } else if (mi == helpItem) {
            stHelp.reset();
            startThread();
            exchange("/help.png", HELP);
        } else if (mi == exitItem) {
            Config.stopAllSounds();
            Game.quitApp();
        } else if (mi == contItem) {
            ro.send(new byte[]{BT_CONT});
            // Resumes whatever state was remembered when the pause was opened, and tells the peer
            // to close its pause menu.
            state = nextState;
            mGame.setVisible(false);
            super.addPauseButton("Pause");
        } else if (mi == backItem) {   // Back to main menu
            // The peer is told to exit first. In two-player mode the link and the search object
            // are then stopped.
            ro.send(new byte[]{BT_EXIT});
            mGame.setVisible(false);
            if (mode == TWO_PLAYER) {
                ro.stop();
                btg.stop();
            }
            m.setVisible(true);
            exchange("/titel.png", MENU);
        } else if (mi == optionen) {
            m.setVisible(false);
            mOpt.setVisible(true);
            mOpt.setSelectedItem(0);
        } else if (mi == backOptItem) {
            m.setVisible(true);
            mOpt.setVisible(false);
        } else if (mi == vibItem) {
            vibOption = !vibOption;
            if (vibOption)
                vibItem.text = "Vibration [on]";
            else vibItem.text = "Vibration [off]";
        } else if (mi == soundItem) {
            soundOption = !soundOption;
            if (soundOption) {
                soundItem.text = "Sound [on]";
                Config.startSoundTitel();
            } else {
                soundItem.text = "Sound [off]";
                Config.stopAllSounds();
            }
        } else if (mi == newGameItem) {
            // The peer restarts through its own BT_RESTART case, so both phones begin placement
            // together.
            ro.send(new byte[]{BT_RESTART});
            mRestart.setVisible(false);
            startNewGame(allShips);
        } else if (mi == newGameBackItem) {
            ro.send(new byte[]{BT_EXIT});
            mRestart.setVisible(false);
            sleep(300);     // Wait for remote...
            if (mode == TWO_PLAYER) {
                ro.stop();
                btg.stop();
            }
            exchange("/titel.png", MENU);
        }
    }

    /*
     * rasterFinished - Callback for shareware raster
     * 
     */
    public void rasterFinished(BlendRaster raster) {
    }

    /*
     * scrollFinished - Callback for shareware text
     * 
     */
    public void scrollFinished(ScrollText text) {
        mGame.setVisible(false);
        m.setVisible(true);
        exchange("/titel.png", MENU);
        if (mode == TWO_PLAYER) {
            ro.stop();
            btg.stop();
        }
    }
    
    /*
     * animationFinished - Calback for hit animation
     * 
     */
    public void animationFinished() {
        // Ends the hit or miss animation by switching to the pending state and side. `gameMsg` is
        // cleared when the turn passes to the opponent, so the player's own message shows only
        // during their turn.
        state = nextState;
        activeSide = nextSide;
        if (nextSide == REMOTE)
            gameMsg = "";
    }
    
    /**
     * Swaps the background image. The loop is stopped first, and LOADING is painted at once
     * through `serviceRepaints` while the old image is still set. The old image is dropped before
     * `Config.gc()` so its memory can be reclaimed before the new one loads. The loop restarts
     * only if it was running; if the load fails, the image stays null and `paint` draws nothing.
     */
    private void exchange(String name, int nstate) {
        boolean running = false;
        nextState = nstate;
        if (runner != null) {
            running = true;
            this.stopThread();
        }
        state = LOADING;
        this.repaint();
        serviceRepaints();
        titelImage = null;
        Config.gc();
        try  {
            titelImage = Image.createImage(name);
        } catch (IOException iox) {iox.printStackTrace();}
        state = nstate;
        if (running) this.startThread();
    }
    
    // Callback BT
    
    public void connected(L2CAPConnection connection, int state) {
        // Runs when a Bluetooth link is up. It switches to two-player mode, starts the remote
        // channel with this class as listener, and begins ship placement.
        connectState = state;
        Config.soundStart();
        mode = TWO_PLAYER;
        ro.start(connection,this);
        exchange("/bg.png", PLACE);
        startNewGame(allShips);
    }

    /**
     * Status text for the search screen, painted immediately rather than at the next 500 ms tick.
     */
    public void info(String msg) {
        BTInfoMsg = msg;
        this.repaint();
        serviceRepaints();
    }

    public void error(String msg) {
        // While the failure screen is showing, no alert is raised. Otherwise the alert stays until
        // dismissed, then returns to this canvas at the title menu.
        if (state != BT_FAILED) {
            Alert a = new Alert("Error", msg, null, AlertType.ERROR);
            a.setTimeout(Alert.FOREVER);
            Game.display.setCurrent(a, this);
            exchange("/titel.png", MENU);
        }
    }
    
    public void noDeviceFound() {
        BTInfoMsg = "No BT device";
        this.repaint();
        serviceRepaints();
    }
    
    public void noServiceFound() {
        BTInfoMsg = "No service found";
        this.repaint();
        serviceRepaints();
    }
    
    public void receive(byte[] data, int length) {
        // Debug trace of every received byte.
        System.out.print("Receive ->");
        // Every received command but pause and continue is kept. placeNewShip and the SOFTKEY1
        // branch of keyPressed check for BT_PLACEFINISHED here to learn whether the peer already
        // finished placing.
        if (data[0] != BT_MENU && data[0] != BT_CONT) {
            lastBTCommand = data[0];
        }
        for(int i=0;i<length;i++)
            System.out.print("[" + data[i] + "] ");
        switch(data[0]) {
            case BT_MENU:                 
                // Continue on this phone resumes here; a running explosion keeps its pending state.
                if (state != EXPLODE) {
                    nextState = state;
                }
                mGame.setVisible(true);
                super.removePauseButton();
                break;
            case BT_CONT:
                mGame.setVisible(false);
                super.addPauseButton("Pause");
                break;
            case BT_EXIT:
                mRestart.setVisible(false);
                mGame.setVisible(false);
                ro.stop();
                btg.stop();
                exchange("/titel.png", MENU);
                break;
            case BT_SET:
                // The peer's shot on the own field, at column `data[1]` and row `data[2]`. On a
                // hit `nextSide` keeps REMOTE, so the peer shoots again. The reply is BT_WON when
                // all own ships are gone, BT_SINK when the ship's `hitCounter` is 0 or less, and
                // BT_HIT otherwise. A miss answers BT_HIT_WATER and hands the turn to this side.
                pf.setSelectedElement(data[1], data[2]);
                pf.selectedElement.selected = false;
                tmpShip = pf.fire();
                if (tmpShip != null) {
                    tmpShip.explode();
                    Config.vibrate(200);    
                    state = EXPLODE;
                    nextSide = activeSide;
                    stopSleep();
                    if (tmpShip.hitCounter <= 0) {
                        if (sm.isGameOver()) {
                            nextState = GAME_OVER;
                            ro.send(new byte[]{BT_WON});
                        } else {
                            nextState = GAME;
                            ro.send(new byte[]{BT_SINK});
                        }
                    } else {
                        nextState = GAME;
                        ro.send(new byte[]{BT_HIT});
                    }
                } else {
                    pf.selectedElement.water();
                    ro.send(new byte[]{BT_HIT_WATER});
                    state = EXPLODE;
                    nextState = GAME;    
                    nextSide = LOCAL;
                }
                break;
            case BT_HIT_WATER: 
                    // The peer's answer to this side's shot, so the shareware count is taken here
                    // in two-player mode. The target cell is set to 5, which FIRE no longer
                    // accepts, and the turn goes to the peer.
                    if (!testShareware()) {
                        Config.soundWater();
                        gameMsg = "Water";
                        pfRemote.selectedElement.water();
                        pfRemote.selectedElement.setState(5);
                        nextSide = REMOTE;
                        state = EXPLODE;
                        nextState = GAME;    
                    }
                break;
            case BT_HIT:
                    // A hit keeps the turn on this side. The cell is set to 4 so it cannot be shot
                    // again.
                    if (!testShareware()) {
                        gameMsg = "Hit !!";
                        pfRemote.selectedElement.setState(4);
                        pfRemote.selectedElement.explode();
                        nextState = GAME;
                        state = EXPLODE;
                        nextSide = LOCAL;
                    }
                break;
            case BT_SINK:
                    if (!testShareware()) {
                        gameMsg = "Ship destroyed";
                        pfRemote.selectedElement.setState(4);
                        pfRemote.selectedElement.explode();
                        nextState = GAME;
                        state = EXPLODE;
                        nextSide = LOCAL;
                    }
                break;
            case BT_WON:
                // The peer lost all its ships. `activeSide` is still LOCAL from this side's shot,
                // so `paint` shows "You've won"; the peer went through EXPLODE with side REMOTE
                // and shows the losing text.
                state = GAME_OVER;
                break;
            case BT_GAME:
                // The peer finished placing after this side. The first turn uses the same
                // `connectState` test as the sender's start branch.
                state = GAME;
                if (connectState == 2) {
                    activeSide = LOCAL;
                } else {
                    activeSide = REMOTE;
                }
                break;
            case BT_RESTART:
                mRestart.setVisible(false);
                startNewGame(allShips);
                break;
            case BT_DISPLAY_RESTART:
                mRestart.setVisible(true);
                break;
        }
    }

    public void remoteError(String message) {
        // Any error on the remote channel shows an alert and drops back to the title menu.
        Alert a = new Alert("Remote Error:", message, null, AlertType.ERROR);
        a.setTimeout(Alert.FOREVER);
        Game.display.setCurrent(a, this);
        exchange("/titel.png", MENU);
    }

    public void buyFinished(int state) {
        // Result codes from the buyer: 3 returns to the menu, 2 calls `Config.noBuy`, 4 quits, and
        // 1 changes nothing.
        if (state == 1) {
        } else if (state == 3) {
            exchange("/titel.png", MENU);
        } else if (state == 2) {
            Config.noBuy();
        } else if (state == 4) {
            Game.quitApp();
        } 
    }
    
}
