// Stand-in for the BLE request library's read request.
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.function.Consumer;

public class t_2 extends Request {
    private final BluetoothGattCharacteristic characteristic;
    public boolean l;
    public Consumer<byte[]> k;

    public t_2(int type, BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    @Override
    boolean start(b manager) {
        return manager.connected && characteristic != null && manager.gatt.readCharacteristic(characteristic);
    }

    void onRead(b manager, int status, byte[] value) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            k.accept(value);
        }
        manager.b.finish(this, status);
    }
}
