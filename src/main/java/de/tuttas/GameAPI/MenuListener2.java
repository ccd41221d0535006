/*
 * Receives whatever item a Menu2 passes on when its select runs.
 */
package de.tuttas.GameAPI;

public interface MenuListener2 {
    public void select(MenuItem2 item);
}
