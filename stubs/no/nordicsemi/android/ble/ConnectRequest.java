// Stand-in for the BLE request library's connect request.
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

public class ConnectRequest extends Request {
    private final BluetoothDevice device;
    /**
     * The library sets these through ConnectRequest's retry(count, delay) and timeout(ms) builder
     * methods; in this stub they are public fields that are set directly.
     */
    public int retries;
    public int delay;
    public long timeout;
    public Runnable timeoutTask;

    public ConnectRequest(BluetoothDevice device) {
        this.device = device;
    }

    @Override
    boolean start(BleManager manager) {
        if (manager.connected) {
            // queued again behind the start-up requests
            manager.queue.finish(this, BluetoothGatt.GATT_SUCCESS);
            return true;
        }
        if (connect(manager) == null) {
            return false;
        }
        timeoutTask = () -> {
            manager.close();
            manager.queue.finish(this, TIMEOUT);
        };
        manager.main.postDelayed(timeoutTask, timeout);
        return true;
    }

    private BluetoothGatt connect(BleManager manager) {
        return manager.gatt = device.connectGatt(manager.context, false, manager.queue, BluetoothDevice.TRANSPORT_LE);
    }

    @Override
    void onConnection(BleManager manager, int status) {
        if (manager.connected) {
            manager.gatt.discoverServices();
            return;
        }
        manager.close();
        if (retries-- > 0) {
            manager.main.postDelayed(() -> {
                if (manager.queue.current == this) {
                    connect(manager);
                }
            }, delay);
        } else {
            fail(manager, status == 0 ? NOT_STARTED : status);
        }
    }

    void onServices(BleManager manager, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS || !manager.resolveCharacteristics(manager.gatt)) {
            manager.close();
            fail(manager, NOT_SUPPORTED);
            return;
        }
        manager.main.removeCallbacks(timeoutTask);
        manager.queue.startUp(this);
    }

    private void fail(BleManager manager, int status) {
        manager.main.removeCallbacks(timeoutTask);
        manager.queue.finish(this, status);
    }
}
