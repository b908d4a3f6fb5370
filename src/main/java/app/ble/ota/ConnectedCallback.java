package app.ble.ota;

import ota.ble.ZPlateBleHandler;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class ConnectedCallback implements Runnable {
    private final ZPlateBleHandler zplateHandler;
    private final i0.i_2 reply;

    public ConnectedCallback(ZPlateBleHandler zplateHandler, i0.i_2 reply) {
        this.zplateHandler = zplateHandler;
        this.reply = reply;
    }

    @Override
    public void run() {
        ZplateBleManager.emit(zplateHandler, MapsKt.mapOf(new Pair("kind", "connected")));
        reply.d(Boolean.TRUE);
    }
}
