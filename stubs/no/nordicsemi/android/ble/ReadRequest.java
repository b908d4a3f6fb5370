// Stand-in for the BLE request library's read request.
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.function.Consumer;

public class ReadRequest extends Request {
    private final BluetoothGattCharacteristic characteristic;
    public boolean l;
    public Consumer<byte[]> valueCallback;

    public ReadRequest(int type, BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    @Override
    boolean start(BleManager manager) {
        return manager.connected && characteristic != null && manager.gatt.readCharacteristic(characteristic);
    }

    void onRead(BleManager manager, int status, byte[] value) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // No null check on the callback here, unlike the library.
            valueCallback.accept(value);
        }
        manager.queue.finish(this, status);
    }
}
