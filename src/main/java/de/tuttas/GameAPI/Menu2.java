/*
 * Keeps an ordered list of menu items, a cursor into it, and a visibility flag. next and previous
 * move the cursor but stop at either end, while setSelectedItem stores any index as given. select
 * hands the item under the cursor to the listener, so it needs setListener to have been called
 * first.
 */
package de.tuttas.GameAPI;

import java.util.Vector;

public class Menu2 {
    protected String name;
    private Vector items = new Vector();
    private int selected;
    private boolean visible;
    private MenuListener2 listener;

    public Menu2(String name) {
        this.name = name;
    }

    public void addMenuItem(MenuItem2 item) {
        items.addElement(item);
    }

    public void setListener(MenuListener2 listener) {
        this.listener = listener;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getSelectedIndex() {
        return selected;
    }

    public void setSelectedItem(int index) {
        selected = index;
    }

    /**
     * Returns null for an index outside the items.
     */
    public MenuItem2 getItem(int index) {
        if (index < 0 || index >= items.size())
            return null;
        return (MenuItem2) items.elementAt(index);
    }

    public void next() {
        // Stops at the last item rather than wrapping: with three items the cursor goes 0, 1, 2
        // and then stays at 2.
        if (selected < items.size() - 1)
            selected++;
    }

    public void previous() {
        if (selected > 0)
            selected--;
    }

    public void select() {
        listener.select(getItem(selected));
    }
}
