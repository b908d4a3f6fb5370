/*
 * Routes a value by variant. Variant 0 emits a battery event with the first byte read unsigned
 * (-56 becomes 200); any other variant delivers the bytes as UTF-8 text.
 */
package app.ble.ota;

import kotlin.text.Charsets;

import java.util.function.Consumer;

public record NotifyDispatcher(Object target, int variant) implements Consumer<byte[]> {
    @Override
    public void accept(byte[] value) {
        if (variant == 0) {
            ((ZplateBleManager) target).emit("battery", value[0] & 0xFF);
        } else {
            ((StringResultHandler) target).deliver(new String(value, Charsets.UTF_8));
        }
    }
}
