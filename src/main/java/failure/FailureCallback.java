/*
 * Fail hook for connecting: any status becomes a CONNECT_FAIL error, for example "connect failed:
 * status 5".
 */
package failure;

import io.flutter.plugin.common.MethodChannel.Result;

import java.util.function.IntConsumer;

public record FailureCallback(Result reply) implements IntConsumer {
    @Override
    public void accept(int status) {
        reply.error("CONNECT_FAIL", "connect failed: status " + status, null);
    }
}
