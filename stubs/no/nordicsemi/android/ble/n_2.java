// Stand-in for the BLE request library's connect request.
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

public class n_2 extends Request {
    private final BluetoothDevice device;
    public int o;
    public int p;
    public long l;
    public Runnable k;

    /** o retries p ms apart; l the timeout in ms, k the pending timeout. */
    public n_2(BluetoothDevice device) {
        this.device = device;
    }

    @Override
    boolean start(b manager) {
        if (manager.connected) {
            // queued again behind the start-up requests
            manager.b.finish(this, BluetoothGatt.GATT_SUCCESS);
            return true;
        }
        if (connect(manager) == null) {
            return false;
        }
        k = () -> {
            manager.close();
            manager.b.finish(this, TIMEOUT);
        };
        manager.main.postDelayed(k, l);
        return true;
    }

    private BluetoothGatt connect(b manager) {
        return manager.gatt = device.connectGatt(manager.context, false, manager.b, BluetoothDevice.TRANSPORT_LE);
    }

    @Override
    void onConnection(b manager, int status) {
        if (manager.connected) {
            manager.gatt.discoverServices();
            return;
        }
        manager.close();
        if (o-- > 0) {
            manager.main.postDelayed(() -> {
                if (manager.b.current == this) {
                    connect(manager);
                }
            }, p);
        } else {
            fail(manager, status == 0 ? NOT_STARTED : status);
        }
    }

    void onServices(b manager, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS || !manager.resolveCharacteristics(manager.gatt)) {
            manager.close();
            fail(manager, NOT_SUPPORTED);
            return;
        }
        manager.main.removeCallbacks(k);
        manager.b.startUp(this);
    }

    private void fail(b manager, int status) {
        manager.main.removeCallbacks(k);
        manager.b.finish(this, status);
    }
}
