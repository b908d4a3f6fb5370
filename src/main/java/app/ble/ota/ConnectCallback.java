/*
 * Done and fail hooks for an OTA control write. Success delivers null, and failure delivers a
 * message such as "OTA ctrl write failed: status 5".
 */
package app.ble.ota;

import java.util.function.IntConsumer;

public record ConnectCallback(StringResultHandler resultHandler) implements Runnable, IntConsumer {
    @Override
    public void run() {
        resultHandler.deliver(null);
    }

    @Override
    public void accept(int status) {
        resultHandler.deliver("OTA ctrl write failed: status " + status);
    }
}
