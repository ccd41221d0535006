/*
 * Menu2 subclass that draws a three-row window around the current selection. The menu name is
 * drawn centered at the top in the menu font. Starting at the anchor y, it draws the previous item
 * small and grey, the selected item bold and dark, then the next item small. Only the two-argument
 * paint draws anything.
 */
import de.tuttas.GameAPI.Menu2;
import de.tuttas.GameAPI.MenuItem2;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MyMenu extends Menu2 {

	public MyMenu(String name) {
		super(name);
	}
    public void   paint (Graphics g)
    {    
    }
    public void      paint (Graphics g, int menuAnchor)
    {
        if (!isVisible())
            return;
        
        int x = g.getClipWidth()  / 2;
        int y = 0;
        // Starts one before the selection so the pre-increments below walk previous, selected,
        // next; a selected index of 2 paints items 1, 2 and 3.
        int i = getSelectedIndex() - 1;
        // draw Menu header
        g.setFont (Config.MENU_FONT);
        g.setColor(0x543F26);
        g.drawString(name, x, Config.GAME_MSG_Y, Graphics.HCENTER|Graphics.TOP );
        
        y = menuAnchor;
        // draw all non selected items that appear before the selected
        g.setFont (Font.getFont (Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0x333333);
        MenuItem2 tmpItem;
        tmpItem = this.getItem (i);
        // Skips the row when no item is returned, as when nothing precedes the selection.
        if (tmpItem != null)
            tmpItem.paint (g, x, y, Graphics.HCENTER|Graphics.TOP);
        // Advances even when nothing was drawn, so the selected item always sits one small-font
        // line below the anchor.
        y += g.getFont().getHeight();
        
        g.setColor (0x000040);
        g.setFont (Font.getFont (Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        this.getItem (++i).paint (g, x, y, Graphics.HCENTER|Graphics.TOP);
        y += g.getFont().getHeight();
        
        // draw all non selected items that appear after the selected item
        g.setFont (Font.getFont (Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor( 0x333333 );
        // Moves to the item after the selection.
        tmpItem = this.getItem (++i);
        if (tmpItem != null)
            tmpItem.paint (g, x, y, Graphics.HCENTER|Graphics.TOP);
    }
   
}
