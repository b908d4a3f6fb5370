package app.ble.ota;

import ota.ble.ZPlateBleHandler;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public record ConnectedCallback(ZPlateBleHandler zplateHandler, i0.i_2 reply) implements Runnable {
    @Override
    public void run() {
        ZplateBleManager.emit(zplateHandler, MapsKt.mapOf(new Pair("kind", "connected")));
        reply.d(Boolean.TRUE);
    }
}
