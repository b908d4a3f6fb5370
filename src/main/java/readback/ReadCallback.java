/*
 * Read fail hook: it ignores the status and delivers null, which gives a null or true reply
 * depending on the handler's variant.
 */
package readback;

import app.ble.ota.StringResultHandler;

import java.util.function.IntConsumer;

public record ReadCallback(StringResultHandler resultHandler) implements IntConsumer {
    @Override
    public void accept(int status) {
        resultHandler.deliver(null);
    }
}
