package readback;

import app.ble.ota.StringResultHandler;

import java.util.function.IntConsumer;

public final class ReadCallback implements IntConsumer {
    private final StringResultHandler resultHandler;

    public ReadCallback(StringResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    @Override
    public void accept(int status) {
        resultHandler.deliver(null);
    }
}
