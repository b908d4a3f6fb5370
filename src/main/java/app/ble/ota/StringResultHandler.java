package app.ble.ota;

import android.os.Handler;

public final class StringResultHandler {
    private final Handler handler;
    private final i0.i_2 reply;
    private final int variant;

    public StringResultHandler(Handler handler, i0.i_2 reply, int variant) {
        this.handler = handler;
        this.reply = reply;
        this.variant = variant;
    }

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
