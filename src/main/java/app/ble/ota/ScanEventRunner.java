/*
 * Ends a scan in a fixed order: it stops the active scan, emits a scan_done event, and then
 * replies with the found list, so listeners see scan_done before the reply.
 */
package app.ble.ota;

import ota.ble.ZPlateBleHandler;

import io.flutter.plugin.common.MethodChannel.Result;
import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.util.List;

public record ScanEventRunner(ZPlateBleHandler zplateHandler, Result reply, List found, int variant)
        implements Runnable {
    @Override
    public void run() {
        zplateHandler.stopActiveScan();
        ZplateBleManager.emit(zplateHandler, MapsKt.mapOf(new Pair("kind", "scan_done")));
        reply.success(found);
    }
}
