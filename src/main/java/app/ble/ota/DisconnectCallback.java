package app.ble.ota;

import java.util.function.IntConsumer;

public final class DisconnectCallback implements Runnable, IntConsumer {
    private final PostAction action;

    public DisconnectCallback(PostAction action) {
        this.action = action;
    }

    @Override
    public void run() {
        action.success();
    }

    @Override
    public void accept(int status) {
        action.fail();
    }
}
