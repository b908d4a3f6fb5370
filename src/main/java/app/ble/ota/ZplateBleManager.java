/*
 * Adapts the BLE manager to the plate. After service discovery it looks up characteristics by the
 * UUIDs set on it beforehand, then subscribes to each notifying one it found, turning every
 * received value into a {kind, value} event for the handler's sink. The UUID fields and callbacks
 * must be set before connecting. cmdChar and the OTA characteristics are public so that requests
 * can be made outside this class.
 */
package app.ble.ota;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import ota.ble.ZPlateBleHandler;

import io.flutter.plugin.common.EventChannel;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import no.nordicsemi.android.ble.BleManager;

import java.util.UUID;

public class ZplateBleManager extends BleManager {
    public int interval;
    public int latency;
    public int timeout;
    /**
     * Its eventSink receives every emitted event. It must be set before the first notification
     * arrives, because the static emit reads it.
     */
    public ZPlateBleHandler callbacks;
    public UUID serviceUuid;
    public UUID dataUuid;
    public UUID cmdUuid;
    public UUID tareDoneUuid;
    public UUID batteryUuid;
    public UUID connItvlUuid;
    public UUID otaServiceUuid;
    public UUID otaFwVersionUuid;
    public UUID otaCtrlUuid;
    public UUID otaDataUuid;
    public UUID otaStatusUuid;
    public BluetoothGattCharacteristic cmdChar;
    public BluetoothGattCharacteristic batteryChar;
    public BluetoothGattCharacteristic fwVersionChar;
    public BluetoothGattCharacteristic otaCtrlChar;
    public BluetoothGattCharacteristic otaDataChar;
    private BluetoothGattCharacteristic dataChar;
    private BluetoothGattCharacteristic tareDoneChar;
    private BluetoothGattCharacteristic connItvlChar;
    private BluetoothGattCharacteristic otaStatusChar;

    public ZplateBleManager(Context context) {
        super(context);
    }

    @Override
    protected boolean resolveCharacteristics(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            return false;
        }
        dataChar = find(service, dataUuid);
        cmdChar = find(service, cmdUuid);
        tareDoneChar = find(service, tareDoneUuid);
        batteryChar = find(service, batteryUuid);
        connItvlChar = find(service, connItvlUuid);
        // The OTA service is optional: a null UUID or a missing service leaves all four OTA
        // characteristics null instead of failing.
        BluetoothGattService ota = otaServiceUuid != null ? gatt.getService(otaServiceUuid) : null;
        fwVersionChar = find(ota, otaFwVersionUuid);
        otaCtrlChar = find(ota, otaCtrlUuid);
        otaDataChar = find(ota, otaDataUuid);
        otaStatusChar = find(ota, otaStatusUuid);
        return dataChar != null && cmdChar != null;
    }

    /**
     * Tolerates nulls, so any UUID left unset simply leaves its characteristic null.
     */
    private static BluetoothGattCharacteristic find(BluetoothGattService service, UUID uuid) {
        return service != null && uuid != null ? service.getCharacteristic(uuid) : null;
    }

    /**
     * Queue.startUp calls this after discovery and before it re-adds the connect request. The
     * tests see the notification enable bytes {1, 0} already written when connect replies.
     */
    @Override
    protected void queueStartUp() {
        subscribe(dataChar, "data");
        subscribe(tareDoneChar, "tare_done");
        subscribe(connItvlChar, "conn_itvl");
        subscribe(otaStatusChar, "ota_status");
    }

    /**
     * Characteristics the plate lacks are skipped. The example plate has no characteristic 3, so
     * tare_done is never subscribed.
     */
    private void subscribe(BluetoothGattCharacteristic characteristic, String kind) {
        if (characteristic != null) {
            enableNotifications(characteristic, value -> emit(kind, value)).enqueue();
        }
    }

    /**
     * Called from a task the queue posts to the main looper; it overwrites the previous values
     * each time.
     */
    @Override
    protected void onConnectionUpdated(int interval, int latency, int timeout) {
        this.interval = interval;
        this.latency = latency;
        this.timeout = timeout;
    }

    /**
     * For data the value is the raw byte array; for battery it is an unsigned int.
     */
    public void emit(String kind, Object value) {
        emit(callbacks, MapsKt.mapOf(new Pair("kind", kind), new Pair("value", value)));
    }

    /**
     * Drops the event when no sink is attached yet.
     */
    static void emit(ZPlateBleHandler handler, Object event) {
        if (handler.eventSink != null) {
            ((EventChannel.EventSink) handler.eventSink).success(event);
        }
    }
}
