/*
 * Collects the results of one scan into a shared found list and reports each new device as a
 * scan_result event. The list is filled at once, on the callback's thread, while the event is
 * posted to the handler. A scan failure ends the call immediately with a SCAN_FAIL error.
 */
package app.ble.ota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;

import ota.ble.ZPlateBleHandler;

import io.flutter.plugin.common.MethodChannel.Result;
import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.util.List;
import java.util.Map;

public final class ScanResultCollector extends ScanCallback {
    private final List names;
    private final List found;
    private final Handler handler;
    private final ZPlateBleHandler zplateHandler;
    private final Result reply;

    public ScanResultCollector(List names, List found, Handler handler, ZPlateBleHandler zplateHandler,
            Result reply) {
        this.names = names;
        this.found = found;
        this.handler = handler;
        this.zplateHandler = zplateHandler;
        this.reply = reply;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        BluetoothDevice device = result.getDevice();
        ScanRecord record = result.getScanRecord();
        // Prefers the name in the advertisement and falls back to the device's own name, which may
        // be null.
        String name = record != null && record.getDeviceName() != null ? record.getDeviceName() : device.getName();
        String id = device.getAddress();
        // Skips a device when a name filter is given and does not list its name, or when its
        // address is already in found. An empty names list accepts every name, and a repeat
        // advertisement from the same address adds nothing.
        if (!names.isEmpty() && !names.contains(name)
                || found.stream().anyMatch(known -> id.equals(((Map) known).get("id")))) {
            return;
        }
        Pair idPair = new Pair("id", id);
        Pair namePair = new Pair("name", name);
        Pair rssiPair = new Pair("rssi", result.getRssi());
        found.add(MapsKt.mapOf(idPair, namePair, rssiPair));
        handler.post(() -> ZplateBleManager.emit(zplateHandler,
                MapsKt.mapOf(new Pair("kind", "scan_result"), idPair, namePair, rssiPair)));
    }

    @Override
    public void onScanFailed(int errorCode) {
        // cancels the pending timeout
        handler.removeCallbacksAndMessages(null);
        // Clears the handler's record of the running scan before failing the call.
        zplateHandler.scanCallback = null;
        reply.error("SCAN_FAIL", "scan failed: " + errorCode, null);
    }
}
