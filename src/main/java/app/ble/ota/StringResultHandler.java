package app.ble.ota;

import android.os.Handler;

public record StringResultHandler(Handler handler, i0.i_2 reply, int variant) {
    public void deliver(String text) {
        handler.post(() -> {
            if (variant == 1) {
                reply.d(text);
            } else if (text == null) {
                reply.d(Boolean.TRUE);
            } else {
                reply.a("OTA_CTRL_FAIL", text, null);
            }
        });
    }
}
