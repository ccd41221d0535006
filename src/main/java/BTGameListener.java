import javax.bluetooth.L2CAPConnection;

public interface BTGameListener {
    /** state 2 on the phone that connected, 1 on the one that accepted. */
    public void connected(L2CAPConnection connection, int state);

    public void info(String msg);

    public void error(String msg);

    public void noDeviceFound();

    public void noServiceFound();
}
