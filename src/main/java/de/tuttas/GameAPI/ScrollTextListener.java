/*
 * A single callback, handed the ScrollText object it concerns.
 */
package de.tuttas.GameAPI;

public interface ScrollTextListener {
    public void scrollFinished(ScrollText text);
}
