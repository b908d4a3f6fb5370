// Stand-in for the BLE request library's disconnect request.
package no.nordicsemi.android.ble;

public class p_2 extends Request {
    public p_2(int type) {
    }

    @Override
    boolean start(b manager) {
        if (manager.connected) {
            manager.gatt.disconnect();
        }
        return manager.connected;
    }

    @Override
    void onConnection(b manager, int status) {
        if (!manager.connected) {
            manager.close();
            manager.b.finish(this, 0);
        }
    }
}
