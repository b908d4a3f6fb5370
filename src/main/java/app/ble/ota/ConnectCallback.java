package app.ble.ota;

import java.util.function.IntConsumer;

public final class ConnectCallback implements Runnable, IntConsumer {
    private final StringResultHandler resultHandler;

    public ConnectCallback(StringResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    @Override
    public void run() {
        resultHandler.deliver(null);
    }

    @Override
    public void accept(int status) {
        resultHandler.deliver("OTA ctrl write failed: status " + status);
    }
}
