/*
 * Posts the reply to the given Handler's thread rather than replying on the caller's: true on
 * success, an OTA_DATA_FAIL error on failure.
 */
package app.ble.ota;

import android.os.Handler;

import io.flutter.plugin.common.MethodChannel.Result;

public record PostAction(Handler handler, Result reply) {
    public void success() {
        handler.post(() -> reply.success(Boolean.TRUE));
    }

    public void fail() {
        handler.post(() -> reply.error("OTA_DATA_FAIL", "OTA data write failed", null));
    }
}
