// Stand-in for the BLE request library's request, with its success (e) and fail (f) callbacks.
package no.nordicsemi.android.ble;

import java.util.function.IntConsumer;

public abstract class Request {
    static final int NOT_STARTED = -1;
    static final int NOT_SUPPORTED = -2;
    static final int TIMEOUT = -3;

    public Runnable e;
    public IntConsumer f;
    private b.Queue queue;

    public Request g(b.Queue queue) {
        this.queue = queue;
        return this;
    }

    public void a() {
        queue.add(this);
    }

    /** False when it cannot start. */
    abstract boolean start(b manager);

    void onConnection(b manager, int status) {
    }
}
