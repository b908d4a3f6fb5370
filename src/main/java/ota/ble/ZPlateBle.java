/*
 * Builds a handler with the app context and a lazy adapter lookup, so BluetoothManager is first
 * queried when adapterProvider's value is read.
 */
package ota.ble;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import kotlin.LazyKt;

/** The host calls the handler's onMethodCall(...) and hands the app's event sink to eventSink. */
public final class ZPlateBle {
    public static ZPlateBleHandler create(Context context) {
        ZPlateBleHandler handler = new ZPlateBleHandler();
        handler.context = context;
        handler.adapterProvider = LazyKt.lazy(() -> context.getSystemService(BluetoothManager.class).getAdapter());
        return handler;
    }
}
