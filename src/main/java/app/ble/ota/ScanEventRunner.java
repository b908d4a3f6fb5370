package app.ble.ota;

import ota.ble.ZPlateBleHandler;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.util.List;

public record ScanEventRunner(ZPlateBleHandler zplateHandler, i0.i_2 reply, List found, int variant)
        implements Runnable {
    @Override
    public void run() {
        zplateHandler.stopActiveScan();
        ZplateBleManager.emit(zplateHandler, MapsKt.mapOf(new Pair("kind", "scan_done")));
        reply.d(found);
    }
}
