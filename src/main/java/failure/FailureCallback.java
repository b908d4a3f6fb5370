package failure;

import java.util.function.IntConsumer;

public record FailureCallback(i0.i_2 reply) implements IntConsumer {
    @Override
    public void accept(int status) {
        reply.a("CONNECT_FAIL", "connect failed: status " + status, null);
    }
}
