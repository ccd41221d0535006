package de.tuttas.GameAPI;

/**
 * status: 1 the SMS went out, 2 no SMS possible or sending failed, 3 back or refused, 4 done.
 */
public interface BuyerListener {
    public void buyFinished(int status);
}
