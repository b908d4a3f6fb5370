package app.ble.ota;

import kotlin.text.Charsets;

import java.util.function.Consumer;

public final class NotifyDispatcher implements Consumer<byte[]> {
    private final Object target;
    private final int variant;

    public NotifyDispatcher(Object target, int variant) {
        this.target = target;
        this.variant = variant;
    }

    @Override
    public void accept(byte[] value) {
        if (variant == 0) {
            ((ZplateBleManager) target).emit("battery", value[0] & 0xFF);
        } else {
            ((StringResultHandler) target).deliver(new String(value, Charsets.UTF_8));
        }
    }
}
