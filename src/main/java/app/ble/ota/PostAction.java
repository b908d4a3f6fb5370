package app.ble.ota;

import android.os.Handler;

public record PostAction(Handler handler, i0.i_2 reply) {
    public void success() {
        handler.post(() -> reply.d(Boolean.TRUE));
    }

    public void fail() {
        handler.post(() -> reply.a("OTA_DATA_FAIL", "OTA data write failed", null));
    }
}
