// Stand-in for the BLE request library's disconnect request.
package no.nordicsemi.android.ble;

public class DisconnectRequest extends Request {
    /**
     * Ignores the type, which the library's request stores.
     */
    public DisconnectRequest(int type) {
    }

    @Override
    boolean start(BleManager manager) {
        if (manager.connected) {
            manager.gatt.disconnect();
        }
        return manager.connected;
    }

    @Override
    void onConnection(BleManager manager, int status) {
        if (!manager.connected) {
            manager.close();
            manager.queue.finish(this, 0);
        }
    }
}
