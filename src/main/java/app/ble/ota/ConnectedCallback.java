/*
 * Emits a {kind: connected} event and only then replies true, so the event sink sees the event
 * before the caller gets its reply.
 */
package app.ble.ota;

import ota.ble.ZPlateBleHandler;

import io.flutter.plugin.common.MethodChannel.Result;
import kotlin.Pair;
import kotlin.collections.MapsKt;

public record ConnectedCallback(ZPlateBleHandler zplateHandler, Result reply) implements Runnable {
    @Override
    public void run() {
        ZplateBleManager.emit(zplateHandler, MapsKt.mapOf(new Pair("kind", "connected")));
        reply.success(Boolean.TRUE);
    }
}
