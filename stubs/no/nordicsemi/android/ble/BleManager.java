// Stand-in for the BLE request library's manager of one device: it runs one request at a time through
// android.bluetooth and calls back on the main looper.
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.os.Handler;

import no.nordicsemi.android.ble.data.Data;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public abstract class BleManager {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    final Context context;
    final Handler main;
    public final Queue queue = new Queue();
    BluetoothGatt gatt;
    boolean connected;
    private final Map<BluetoothGattCharacteristic, Consumer<byte[]>> notifications = new HashMap<>();

    protected BleManager(Context context) {
        this.context = context;
        this.main = new Handler(context.getMainLooper());
    }

    /** False drops the link. */
    protected abstract boolean resolveCharacteristics(BluetoothGatt gatt);

    protected abstract void queueStartUp();

    protected abstract void onConnectionUpdated(int interval, int latency, int timeout);

    public WriteRequest writeCharacteristic(BluetoothGattCharacteristic characteristic, Data data, int writeType) {
        return (WriteRequest) new WriteRequest(() -> characteristic != null
                && gatt.writeCharacteristic(characteristic, data.value, writeType) == BluetoothStatusCodes.SUCCESS)
                .setQueue(queue);
    }

    /**
     * The library's enableNotifications takes only the characteristic and returns a WriteRequest,
     * with values delivered as Data through setNotificationCallback(...).with(...). This stub
     * instead takes a raw-byte callback here and registers it before the request is even queued.
     */
    protected Request enableNotifications(BluetoothGattCharacteristic characteristic, Consumer<byte[]> callback) {
        notifications.put(characteristic, callback);
        return new Request() {
            @Override
            boolean start(BleManager manager) {
                BluetoothGattDescriptor config = characteristic.getDescriptor(CLIENT_CONFIG);
                return connected && config != null && gatt.setCharacteristicNotification(characteristic, true)
                        && gatt.writeDescriptor(config, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                                == BluetoothStatusCodes.SUCCESS;
            }
        }.setQueue(queue);
    }

    void close() {
        if (gatt != null) {
            gatt.close();
        }
        gatt = null;
        connected = false;
    }

    public final class Queue extends BluetoothGattCallback {
        private final LinkedList<Request> pending = new LinkedList<>();
        Request current;

        void add(Request request) {
            pending.add(request);
            main.post(this::next);
        }

        /** The start-up requests, then the connect again to complete it. */
        void startUp(ConnectRequest connect) {
            current = null;
            queueStartUp();
            pending.add(connect);
            next();
        }

        private void next() {
            if (current == null && !pending.isEmpty()) {
                current = pending.poll();
                if (!current.start(BleManager.this)) {
                    finish(current, Request.NOT_STARTED);
                }
            }
        }

        void finish(Request request, int status) {
            if (request == null || current != request) {
                return;
            }
            current = null;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (request.done != null) {
                    request.done.run();
                }
            } else if (request.fail != null) {
                request.fail.accept(status);
            }
            next();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            main.post(() -> {
                connected = state == BluetoothProfile.STATE_CONNECTED;
                if (current != null) {
                    current.onConnection(BleManager.this, status);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> {
                if (current instanceof ConnectRequest) {
                    ((ConnectRequest) current).onServices(BleManager.this, status);
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            main.post(() -> {
                if (current instanceof ReadRequest) {
                    ((ReadRequest) current).onRead(BleManager.this, status, value);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            main.post(() -> finish(current, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            main.post(() -> finish(current, status));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            Consumer<byte[]> callback = notifications.get(c);
            if (callback != null) {
                main.post(() -> callback.accept(value));
            }
        }

        @Override
        public void onConnectionUpdated(BluetoothGatt g, int interval, int latency, int timeout, int status) {
            main.post(() -> BleManager.this.onConnectionUpdated(interval, latency, timeout));
        }
    }
}
