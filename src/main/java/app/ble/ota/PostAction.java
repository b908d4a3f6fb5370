package app.ble.ota;

import android.os.Handler;

public final class PostAction {
    private final Handler handler;
    private final i0.i_2 reply;

    public PostAction(Handler handler, i0.i_2 reply) {
        this.handler = handler;
        this.reply = reply;
    }

    public void success() {
        handler.post(() -> reply.d(Boolean.TRUE));
    }

    public void fail() {
        handler.post(() -> reply.a("OTA_DATA_FAIL", "OTA data write failed", null));
    }
}
