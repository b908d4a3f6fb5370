/*
 * Posts a text outcome. Variant 1 replies with the text itself, even null; any other variant
 * replies true for null and an OTA_CTRL_FAIL error for any text.
 */
package app.ble.ota;

import android.os.Handler;

import io.flutter.plugin.common.MethodChannel.Result;

public record StringResultHandler(Handler handler, Result reply, int variant) {
    public void deliver(String text) {
        handler.post(() -> {
            if (variant == 1) {
                reply.success(text);
            } else if (text == null) {
                reply.success(Boolean.TRUE);
            } else {
                reply.error("OTA_CTRL_FAIL", text, null);
            }
        });
    }
}
