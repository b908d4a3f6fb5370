package app.ble.ota;

import ota.ble.ZPlateBleHandler;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.util.List;

public final class ScanEventRunner implements Runnable {
    private final ZPlateBleHandler zplateHandler;
    private final i0.i_2 reply;
    private final List found;

    public ScanEventRunner(ZPlateBleHandler zplateHandler, i0.i_2 reply, List found, int variant) {
        this.zplateHandler = zplateHandler;
        this.reply = reply;
        this.found = found;
    }

    @Override
    public void run() {
        zplateHandler.stopActiveScan();
        ZplateBleManager.emit(zplateHandler, MapsKt.mapOf(new Pair("kind", "scan_done")));
        reply.d(found);
    }
}
