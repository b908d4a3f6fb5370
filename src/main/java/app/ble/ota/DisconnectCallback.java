/*
 * Hands success and failure to PostAction. The status is dropped, so every failure gives the same
 * OTA_DATA_FAIL error.
 */
package app.ble.ota;

import java.util.function.IntConsumer;

public record DisconnectCallback(PostAction action) implements Runnable, IntConsumer {
    @Override
    public void run() {
        action.success();
    }

    @Override
    public void accept(int status) {
        action.fail();
    }
}
