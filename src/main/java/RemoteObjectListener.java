/**
 * Receives packets from a RemoteObject and a report when its link breaks.
 */
public interface RemoteObjectListener {
    public void receive(byte[] data, int length);

    public void remoteError(String message);
}
