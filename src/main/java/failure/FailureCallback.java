package failure;

import java.util.function.IntConsumer;

public final class FailureCallback implements IntConsumer {
    private final i0.i_2 reply;

    public FailureCallback(i0.i_2 reply) {
        this.reply = reply;
    }

    @Override
    public void accept(int status) {
        reply.a("CONNECT_FAIL", "connect failed: status " + status, null);
    }
}
