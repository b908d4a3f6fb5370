/*
 * Routes Flutter method-channel calls to an Android Bluetooth adapter and one ZplateBleManager
 * connection, answering each call on its Result either at once or by handing the Result to a
 * callback object. The fields hold state shared across calls: the context whose main looper backs
 * Handlers, a lazily resolved adapter, the current manager (null when disconnected), the running
 * scan's callback and an event sink. Calls depend on order: "connect" installs the manager that
 * commands, reads, link-state queries and OTA writes then use, and "scan" and "stopScan" share the
 * scan-callback slot through stopActiveScan. Writes and reads are queued on the manager's queue,
 * so their outcome reaches Flutter after this method returns.
 */
package ota.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.ble.ota.ConnectCallback;
import app.ble.ota.ConnectedCallback;
import app.ble.ota.DisconnectCallback;
import app.ble.ota.NotifyDispatcher;
import app.ble.ota.PostAction;
import app.ble.ota.ScanEventRunner;
import app.ble.ota.ScanResultCollector;
import app.ble.ota.StringResultHandler;
import app.ble.ota.ZplateBleManager;
import failure.FailureCallback;
import readback.ReadCallback;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.Result;
import kotlin.Lazy;
import kotlin.Pair;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.text.Charsets;
import no.nordicsemi.android.ble.ConnectRequest;
import no.nordicsemi.android.ble.DisconnectRequest;
import no.nordicsemi.android.ble.ReadRequest;
import no.nordicsemi.android.ble.WriteRequest;
import no.nordicsemi.android.ble.data.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Every field is typed Object and cast at each use, so a value of the wrong type fails with
 * ClassCastException at the call that reads it, not when it is stored.
 */
public final class ZPlateBleHandler implements MethodChannel.MethodCallHandler {
    /**
     * Cast to Context; its main looper builds the Handlers for OTA writes, scans and firmware
     * reads, and it is passed to each new ZplateBleManager.
     */
    public Object context;
    /**
     * Cast to a kotlin Lazy whose getValue() gives the BluetoothAdapter or null; every caller
     * checks for null before using the adapter.
     */
    public Object adapterProvider;
    /**
     * The current ZplateBleManager, or null; "connect" sets it before the connection completes and
     * "disconnect" clears it.
     */
    public Object connection;
    public Object channel;
    /**
     * Only read by "stopScan"; when it is null, no scan_done event is sent.
     */
    public Object eventSink;
    public Object eventChannel;
    /**
     * The ScanResultCollector of the running scan, or null when no scan is active.
     */
    public Object scanCallback;

    /**
     * Stops the scan only while the adapter and its LE scanner can still be reached, but clears
     * the slot in every case, so a later scan always starts with an empty slot.
     */
    public void stopActiveScan() {
        ScanResultCollector callback = (ScanResultCollector) this.scanCallback;
        if (callback != null) {
            BluetoothAdapter adapter = (BluetoothAdapter) ((Lazy) adapterProvider).getValue();
            if (adapter != null) {
                BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                if (scanner != null) {
                    scanner.stopScan(callback);
                }
            }
        }
        // Cleared even when the scanner was unavailable, so the old collector is never asked to
        // stop again.
        this.scanCallback = null;
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        // A null method name skips the switch and ends in notImplemented.
        String name = call.method;
        if (name != null) {
            switch (name) {
                case "otaWriteCtrl":
                    {
                        String text = call.argument("text");
                        // Logs before the null check, with "?" in place of a missing text, so a
                        // bad call still shows in the log.
                        Log.i("ZPlateOTA", "ctrl ".concat(text == null ? "?" : text));
                        if (text == null) {
                            result.error("ARG", "text required", null);
                            return;
                        }
                        Looper mainLooper = ((Context) this.context).getMainLooper();
                        Handler handler = new Handler(mainLooper);
                        ZplateBleManager manager = (ZplateBleManager) this.connection;
                        if (manager == null) {
                            result.error("OTA_CTRL_FAIL", "not connected", null);
                            return;
                        }
                        // Created only once a manager exists; the done and fail callbacks both
                        // wrap it, so success and failure of the write reach the Result through
                        // this one handler.
                        StringResultHandler resultHandler = new StringResultHandler(handler, result, 0);
                        BluetoothGattCharacteristic ctrlChar = manager.otaCtrlChar;
                        if (ctrlChar == null) {
                            // A missing control characteristic is reported as a message through
                            // the handler, not through result.error.
                            resultHandler.deliver("OTA ctrl char not available");
                            return;
                        }
                        // Sends the text's UTF-8 bytes, e.g. "ab" becomes two bytes and "é"
                        // becomes two as well.
                        byte[] bytes = text.getBytes(Charsets.UTF_8);
                        WriteRequest request = manager.writeCharacteristic(ctrlChar, new Data(bytes),
                                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                        request.done = new ConnectCallback(resultHandler);
                        request.fail = new ConnectCallback(resultHandler);
                        request.enqueue();
                        return;
                    }
                case "otaWriteData":
                    {
                        byte[] chunk = call.argument("chunk");
                        if (chunk == null) {
                            result.error("ARG", "chunk required", null);
                            return;
                        }
                        Looper mainLooper = ((Context) this.context).getMainLooper();
                        Handler handler = new Handler(mainLooper);
                        ZplateBleManager manager = (ZplateBleManager) this.connection;
                        if (manager == null) {
                            result.error("OTA_DATA_FAIL", "not connected", null);
                            return;
                        }
                        // Unlike "otaWriteCtrl", a missing data characteristic is reported through
                        // action.fail() with no message text.
                        PostAction action = new PostAction(handler, result);
                        BluetoothGattCharacteristic dataChar = manager.otaDataChar;
                        if (dataChar == null) {
                            action.fail();
                            return;
                        }
                        // Chunks go out as writes without response, while control text uses
                        // WRITE_TYPE_DEFAULT; both outcomes go through DisconnectCallback wrapping
                        // the same action.
                        WriteRequest request = manager.writeCharacteristic(dataChar, new Data(chunk),
                                BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        request.done = new DisconnectCallback(action);
                        request.fail = new DisconnectCallback(action);
                        request.enqueue();
                        return;
                    }
                case "getLinkState":
                    {
                        ZplateBleManager manager = (ZplateBleManager) this.connection;
                        // Each link value falls back to -1 with no manager, and "connect" also
                        // resets the manager's fields to -1, so -1 means not known yet.
                        Integer interval = manager != null ? manager.interval : -1;
                        Pair intervalPair = new Pair("itvl", interval);
                        Integer latency = manager != null ? manager.latency : -1;
                        Pair latencyPair = new Pair("latency", latency);
                        Integer timeout = manager != null ? manager.timeout : -1;
                        Pair timeoutPair = new Pair("timeout", timeout);
                        boolean ready = false;
                        if (manager != null) {
                            int current = manager.interval;
                            // the link counts as ready only for an interval from 1 to 12
                            ready = current >= 1 && current < 13;
                        }
                        // For example, interval 6 gives {"itvl": 6, ..., "ready": true}, while
                        // interval 24 or -1 gives "ready": false.
                        result.success(MapsKt.mapOf(intervalPair, latencyPair, timeoutPair, new Pair("ready", ready)));
                        return;
                    }
                case "isBluetoothReady":
                    {
                        BluetoothAdapter adapter = (BluetoothAdapter) ((Lazy) this.adapterProvider).getValue();
                        // False when the adapter is absent or switched off.
                        result.success(adapter != null && adapter.isEnabled());
                        return;
                    }
                case "readBattery":
                    {
                        ZplateBleManager manager = (ZplateBleManager) this.connection;
                        if (manager != null) {
                            BluetoothGattCharacteristic batteryChar = manager.batteryChar;
                            if (batteryChar != null) {
                                // The read is built and queued on the manager's queue directly,
                                // and its value goes to a NotifyDispatcher bound to the manager,
                                // so the battery value never comes back through this Result.
                                ReadRequest request = new ReadRequest(10, batteryChar);
                                request.l = false;
                                request.setQueue(manager.queue);
                                request.valueCallback = new NotifyDispatcher(manager, 0);
                                request.enqueue();
                            }
                        }
                        // TRUE is returned whether or not a read was queued, including with no
                        // connection or no battery characteristic.
                        result.success(Boolean.TRUE);
                        return;
                    }
                case "sendCmdForced":
                    {
                        Integer cmd = call.argument("cmd");
                        // A missing cmd sends opcode 0; the byte cast keeps the low 8 bits, so cmd
                        // 300 sends 44.
                        byte opCode = (byte) (cmd != null ? cmd.intValue() : 0);
                        ZplateBleManager manager = (ZplateBleManager) this.connection;
                        if (manager != null) {
                            byte[] bytes = {opCode};
                            Data payload = new Data(bytes);
                            // Skips the interval check that "sendCmd" applies, and passes cmdChar
                            // without a null check.
                            manager.writeCharacteristic(manager.cmdChar, payload,
                                    BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT).enqueue();
                        }
                        result.success(Boolean.TRUE);
                        return;
                    }
                case "scan":
                    {
                        List names = call.argument("names");
                        if (names == null) {
                            // A missing names list becomes an empty list before it is handed to
                            // the collector.
                            names = EmptyList.INSTANCE;
                        }
                        Integer timeoutArg = call.argument("timeoutMs");
                        // Defaults to 5000 ms when no timeout is given.
                        int timeoutMs = timeoutArg != null ? timeoutArg.intValue() : 5000;
                        BluetoothAdapter adapter = (BluetoothAdapter) ((Lazy) this.adapterProvider).getValue();
                        BluetoothLeScanner scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
                        if (scanner == null) {
                            result.error("BT", "Bluetooth scanner unavailable", null);
                            return;
                        }
                        // Stops any earlier scan first, so only the new collector remains
                        // registered and stored in the slot.
                        stopActiveScan();
                        ArrayList found = new ArrayList<>();
                        Looper mainLooper = ((Context) this.context).getMainLooper();
                        Handler handler = new Handler(mainLooper);
                        ScanResultCollector collector = new ScanResultCollector(names, found, handler, this, result);
                        scanCallback = collector;
                        // No scan filters are passed, so all results reach the collector;
                        // setLegacy(false) lets extended advertisements be reported too.
                        scanner.startScan(null, new ScanSettings.Builder()
                                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setLegacy(false).build(), collector);
                        // This method does not answer the Result; after timeoutMs the posted
                        // ScanEventRunner receives the Result and the found list.
                        handler.postDelayed(new ScanEventRunner(this, result, found, 0), timeoutMs);
                        return;
                    }
                case "disconnect":
                    {
                        ZplateBleManager manager = (ZplateBleManager) this.connection;
                        if (manager != null) {
                            // The disconnect goes on the old manager's queue, but the slot is
                            // cleared and TRUE returned at once, without waiting for it to finish.
                            DisconnectRequest request = new DisconnectRequest(3);
                            request.setQueue(manager.queue);
                            request.enqueue();
                        }
                        this.connection = null;
                        result.success(Boolean.TRUE);
                        return;
                    }
                case "connect":
                    {
                        String deviceId = call.argument("deviceId");
                        if (deviceId == null) {
                            result.error("ARG", "deviceId required", null);
                            return;
                        }
                        Map uuids = call.argument("uuids");
                        if (uuids == null) {
                            result.error("ARG", "uuids required", null);
                            return;
                        }
                        BluetoothAdapter adapter = (BluetoothAdapter) ((Lazy) this.adapterProvider).getValue();
                        if (adapter != null) {
                            // getRemoteDevice throws IllegalArgumentException for a string that is
                            // not a valid Bluetooth address.
                            BluetoothDevice device = adapter.getRemoteDevice(deviceId);
                            if (device != null) {
                                Context ctx = (Context) this.context;
                                ZplateBleManager manager = new ZplateBleManager(ctx);
                                manager.interval = -1;
                                manager.latency = -1;
                                manager.timeout = -1;
                                manager.callbacks = this;
                                // The required keys service, data, cmd, tareDone and battery use
                                // MapsKt.getValue, which throws NoSuchElementException when a key
                                // is absent; UUID.fromString throws on a malformed string.
                                manager.serviceUuid = UUID.fromString((String) MapsKt.getValue(uuids, "service"));
                                manager.dataUuid = UUID.fromString((String) MapsKt.getValue(uuids, "data"));
                                manager.cmdUuid = UUID.fromString((String) MapsKt.getValue(uuids, "cmd"));
                                manager.tareDoneUuid = UUID.fromString((String) MapsKt.getValue(uuids, "tareDone"));
                                manager.batteryUuid = UUID.fromString((String) MapsKt.getValue(uuids, "battery"));
                                // Optional keys use plain get, so an absent key leaves that UUID
                                // null instead of failing.
                                String connItvl = (String) uuids.get("connItvl");
                                manager.connItvlUuid = connItvl != null ? UUID.fromString(connItvl) : null;
                                String otaService = (String) uuids.get("otaService");
                                manager.otaServiceUuid = otaService != null ? UUID.fromString(otaService) : null;
                                String otaFwVersion = (String) uuids.get("otaFwVersion");
                                manager.otaFwVersionUuid = otaFwVersion != null ? UUID.fromString(otaFwVersion) : null;
                                String otaCtrl = (String) uuids.get("otaCtrl");
                                manager.otaCtrlUuid = otaCtrl != null ? UUID.fromString(otaCtrl) : null;
                                String otaData = (String) uuids.get("otaData");
                                manager.otaDataUuid = otaData != null ? UUID.fromString(otaData) : null;
                                String otaStatus = (String) uuids.get("otaStatus");
                                manager.otaStatusUuid = otaStatus != null ? UUID.fromString(otaStatus) : null;
                                // A previous connection is disconnected on its own queue before it
                                // is replaced, so two managers are not kept as the current one.
                                if (this.connection != null) {
                                    new DisconnectRequest(3).setQueue(((ZplateBleManager) this.connection).queue)
                                            .enqueue();
                                }
                                // The manager is stored before the connect finishes; its interval
                                // is still -1, so "sendCmd" fails with LINK_NOT_READY until the
                                // interval is set to a value from 1 to 12.
                                this.connection = manager;
                                ConnectRequest request = new ConnectRequest(device);
                                request.setQueue(manager.queue);
                                // Up to 3 retries with a delay of 100 between attempts.
                                request.retries = 3;
                                request.delay = 100;
                                if (request.timeoutTask != null) {
                                    throw new IllegalStateException("Request already started");
                                }
                                // The whole connect attempt is limited to 15000 ms, that is 15
                                // seconds.
                                request.timeout = 15000L;
                                // Success goes to ConnectedCallback with this handler and the
                                // Result; failure goes to FailureCallback with the Result.
                                request.done = new ConnectedCallback(this, result);
                                request.fail = new FailureCallback(result);
                                request.enqueue();
                                return;
                            }
                        }
                        // Reached when the adapter is null or getRemoteDevice gives null.
                        result.error("BT", "Bluetooth unavailable", null);
                        return;
                    }
                case "readFwVersion":
                    {
                        Looper mainLooper = ((Context) this.context).getMainLooper();
                        Handler handler = new Handler(mainLooper);
                        ZplateBleManager manager = (ZplateBleManager) this.connection;
                        if (manager == null) {
                            // With no connection this answers null rather than an error; a missing
                            // firmware-version characteristic also yields null, through the
                            // handler.
                            result.success(null);
                            return;
                        }
                        StringResultHandler resultHandler = new StringResultHandler(handler, result, 1);
                        BluetoothGattCharacteristic fwVersionChar = manager.fwVersionChar;
                        if (fwVersionChar == null) {
                            resultHandler.deliver(null);
                            return;
                        }
                        ReadRequest request = new ReadRequest(10, fwVersionChar);
                        request.l = false;
                        request.setQueue(manager.queue);
                        // The value goes through NotifyDispatcher to the handler, and failures
                        // through ReadCallback, so both paths answer the same Result.
                        request.valueCallback = new NotifyDispatcher(resultHandler, 5);
                        request.fail = new ReadCallback(resultHandler);
                        request.enqueue();
                        return;
                    }
                case "stopScan":
                    {
                        stopActiveScan();
                        EventChannel.EventSink sink = (EventChannel.EventSink) eventSink;
                        if (sink != null) {
                            // Sends scan_done at once, but the ScanEventRunner posted by "scan"
                            // stays queued on its Handler and still runs when its delay ends.
                            sink.success(MapsKt.mapOf(new Pair("kind", "scan_done")));
                        }
                        result.success(Boolean.TRUE);
                        return;
                    }
                case "sendCmd":
                    {
                        Integer cmd = call.argument("cmd");
                        byte opCode = (byte) (cmd != null ? cmd.intValue() : 0);
                        ZplateBleManager manager = (ZplateBleManager) this.connection;
                        // The same interval range as the ready flag of "getLinkState"; unlike
                        // "sendCmdForced", TRUE here means the link passed that check.
                        if (manager != null && manager.interval >= 1 && manager.interval < 13) {
                            byte[] bytes = {opCode};
                            Data payload = new Data(bytes);
                            manager.writeCharacteristic(manager.cmdChar, payload,
                                    BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT).enqueue();
                            result.success(Boolean.TRUE);
                            return;
                        }
                        // Fails unless connected with an interval from 1 to 12; then the write is
                        // queued and TRUE returned at once.
                        result.error("LINK_NOT_READY", "itvl gate", null);
                        return;
                    }
                default:
                    break;
            }
        }
        // Reached for a null name and for any name the switch does not handle.
        result.notImplemented();
    }
}
