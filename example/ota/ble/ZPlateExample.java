/*
 * Drives the BLE handler end to end without hardware, printing every reply, event and written
 * payload. Plate builds a fake device from Robolectric GATT shadows, and call() sends method calls
 * the way the Dart side would. call() wraps each method in a Reply and then runs the main looper,
 * so replies the handler posts land before it returns. Plate hooks the device's connection so that
 * connectGatt returns a GATT that already offers the plate's services and tells its callback it is
 * connected. The Plate must exist before connect, because its constructor installs that hook, and
 * the event sink must be set before any call that emits.
 */
package ota.ble;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.Result;
import kotlin.Lazy;

import java.time.Duration;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plays the host: the Dart side's calls and event listener, and a plate through Robolectric's shadows. */
@RunWith(RobolectricTestRunner.class)
public class ZPlateExample {
    static final String ADDRESS = "C0:FF:EE:00:00:01";
    /**
     * Keys of the uuid map that connect takes. A key's index is the digit uuid(n) puts into its
     * UUID, so service is 0000aa00, otaService is 0000aa05 and otaData is 0000aa08.
     */
    static final String[] KEYS = {"service", "data", "cmd", "tareDone", "battery", "otaService", "otaFwVersion",
        "otaCtrl", "otaData"};

    /**
     * Builds a UUID on the Bluetooth base UUID. Only a single digit from 0 to 9 keeps the first
     * group at eight hex digits; for example, uuid(4) gives 0000aa04-0000-1000-8000-00805f9b34fb.
     */
    static UUID uuid(int n) {
        return UUID.fromString("0000aa0" + n + "-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Returns a new mutable map on every call, so a test can swap one entry (the connect test
     * replaces service) without affecting other calls.
     */
    static Map<String, String> uuids() {
        Map<String, String> uuids = new HashMap<>();
        for (int n = 0; n < KEYS.length; n++) {
            uuids.put(KEYS[n], uuid(n).toString());
        }
        return uuids;
    }

    /**
     * Fake plate whose attributes match uuids() by digit. The main service holds data (notify, 1),
     * cmd (write, 2) and battery (read, 4, holding 200). The OTA service holds ctrl (write, 7),
     * data (write without response, 8) and firmware version (read, 6, holding "1.4.2"). No
     * characteristic 3 exists, so the tareDone key resolves to nothing.
     */
    static final class Plate {
        final BluetoothGattService service = new BluetoothGattService(uuid(0), 0);
        final BluetoothGattService ota = new BluetoothGattService(uuid(5), 0);
        /**
         * Declared after service so that its initializer can add to it. It is kept as a field
         * because tests send notifications through it.
         */
        final BluetoothGattCharacteristic data = add(service, 1, PROPERTY_NOTIFY);
        /**
         * Set only by the interceptor when the handler connects; notify, updateConnection and
         * written all need it to be non-null.
         */
        BluetoothGatt gatt;

        Plate(BluetoothAdapter adapter) {
            add(service, 2, PROPERTY_WRITE);
            add(service, 4, PROPERTY_READ).setValue(new byte[] {(byte) 200});
            add(ota, 7, PROPERTY_WRITE);
            add(ota, 8, PROPERTY_WRITE_NO_RESPONSE);
            add(ota, 6, PROPERTY_READ).setValue("1.4.2");
            // Replaces a real connection for this address. Whenever connectGatt runs, the GATT it
            // returns is captured, given both services to discover, allowed to enable
            // notifications on data, and reported as connected, which starts the connect sequence.
            shadowOf(adapter.getRemoteDevice(ADDRESS)).setGattConnectionInterceptor(g -> {
                gatt = g;
                shadowOf(g).addDiscoverableService(service);
                shadowOf(g).addDiscoverableService(ota);
                shadowOf(g).allowCharacteristicNotification(data);
                shadowOf(g).notifyConnection(ADDRESS);
            });
        }

        /**
         * Every characteristic gets the client characteristic configuration descriptor, because
         * the BleManager stub refuses to enable notifications on a characteristic that lacks one.
         */
        static BluetoothGattCharacteristic add(BluetoothGattService service, int n, int properties) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid(n), properties, 0);
            characteristic.addDescriptor(new BluetoothGattDescriptor(
                    UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
            service.addCharacteristic(characteristic);
            return characteristic;
        }

        /**
         * Feeds a notification straight into the GATT callback, as the plate would. It then idles
         * so that the callback the manager posts to the main looper has run before this returns.
         */
        void notify(BluetoothGattCharacteristic characteristic, byte[] value) {
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, value);
            idle(0);
        }

        /**
         * Reports new connection parameters with status 0. The tests show that getLinkState turns
         * ready only after such an update.
         */
        void updateConnection(int interval, int latency, int timeout) {
            shadowOf(gatt).getGattCallback().onConnectionUpdated(gatt, interval, latency, timeout, 0);
            idle(0);
        }

        /**
         * Returns the bytes of the most recent write the GATT saw, descriptor writes included.
         * Right after connect this is {1, 0}, the notification enable value.
         */
        byte[] written() {
            return shadowOf(gatt).getLatestWrittenBytes();
        }
    }

    /**
     * Makes every registered scanner see one advertisement whose record holds only a
     * complete-local-name field: a length byte equal to the name length + 1, the type 0x09 (the
     * tab character), then the name. For "PLATE" that is 6, 9, then 5 bytes. The length stays a
     * single byte only for short ASCII names.
     */
    static void advertise(BluetoothAdapter adapter, String address, String name) {
        ScanRecord record = ScanRecord.parseFromBytes(((char) (name.length() + 1) + "\t" + name).getBytes());
        ScanResult result = new ScanResult(adapter.getRemoteDevice(address), record, -60, 0);
        for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(1, result);
        }
    }

    /**
     * A Result that records its outcome for assertions. error stores the code and then goes
     * through success, so done is true and value holds the message text for errors as well.
     * notImplemented becomes the code "not implemented".
     */
    static final class Reply implements Result {
        final String method;
        boolean done;
        Object value;
        String code;

        Reply(String method) {
            this.method = method;
        }

        @Override
        public void success(Object value) {
            this.value = value;
            done = true;
            System.out.println(method + " -> " + value);
        }

        @Override
        public void error(String code, String message, Object details) {
            this.code = code;
            success("error " + code + ": " + message);
        }

        @Override
        public void notImplemented() {
            error("not implemented", null, null);
        }
    }

    /**
     * Advances the main looper's clock and runs every task that falls due. With 0 it runs only
     * tasks that are already due, which is how posted replies and callbacks get flushed.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Turns alternating key/value arguments into the call's map; for example, ("timeoutMs", 1000)
     * becomes {timeoutMs=1000}, and an odd count throws. Because of the idle that follows, a reply
     * that is still not done is waiting on the device or a timer, as a pending scan is.
     */
    static Reply call(ZPlateBleHandler handler, String method, Object... args) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < args.length; i += 2) {
            arguments.put((String) args[i], args[i + 1]);
        }
        Reply reply = new Reply(method);
        handler.onMethodCall(new MethodCall(method, arguments), reply);
        idle(0);
        return reply;
    }

    @Test
    public void run() {
        ZPlateBleHandler handler = ZPlateBle.create(RuntimeEnvironment.getApplication());
        // adapterProvider is a kotlin Lazy. Reading it here forces the BluetoothManager lookup, so
        // the test can switch on the shadow adapter.
        BluetoothAdapter adapter = (BluetoothAdapter) ((Lazy) handler.adapterProvider).getValue();
        shadowOf(adapter).setEnabled(true);
        // Must come before connect, so the interceptor is in place when connectGatt runs.
        Plate plate = new Plate(adapter);
        HexFormat hex = HexFormat.of();
        Runnable written = () -> System.out.println("plate got " + hex.formatHex(plate.written()));
        // Copies each event into an ordered map and shows byte arrays as hex, so a data
        // notification of {0x01, 0x2c} prints as 012c.
        handler.eventSink = (EventChannel.EventSink) event -> {
            Map<Object, Object> shown = new LinkedHashMap<>((Map<Object, Object>) event);
            shown.replaceAll((key, item) -> item instanceof byte[] ? hex.formatHex((byte[]) item) : item);
            System.out.println("event " + shown);
        };

        call(handler, "isBluetoothReady");
        call(handler, "scan", "names", List.of("PLATE"), "timeoutMs", 1000);
        advertise(adapter, ADDRESS, "PLATE");
        // Lets the one-second scan timeout pass, so the scan reply listing the plate prints.
        idle(1000);
        call(handler, "connect", "deviceId", ADDRESS, "uuids", uuids());
        plate.notify(plate.data, new byte[] {0x01, 0x2c});
        // Makes the link ready; without this update, sendCmd would reply LINK_NOT_READY.
        plate.updateConnection(6, 0, 500);
        call(handler, "getLinkState");
        call(handler, "readFwVersion");
        call(handler, "readBattery");
        // 0x21 is written as a single byte, so the next line prints 21.
        call(handler, "sendCmd", "cmd", 0x21);
        written.run();
        call(handler, "otaWriteCtrl", "text", "OTA_BEGIN");
        written.run();
        call(handler, "otaWriteData", "chunk", new byte[] {0x10, 0x20, 0x30});
        written.run();
        call(handler, "disconnect");
        // With no text argument, this call is rejected with the code ARG.
        call(handler, "otaWriteCtrl");
    }
}
