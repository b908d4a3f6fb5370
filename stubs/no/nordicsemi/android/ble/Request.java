// Stand-in for the BLE request library's request, with its success and fail callbacks.
package no.nordicsemi.android.ble;

import java.util.function.IntConsumer;

public abstract class Request {
    static final int NOT_STARTED = -1;
    static final int NOT_SUPPORTED = -2;
    static final int TIMEOUT = -3;

    /**
     * These are plain fields here; the library sets them through done() and fail().
     */
    public Runnable done;
    public IntConsumer fail;
    private BleManager.Queue queue;

    public Request setQueue(BleManager.Queue queue) {
        this.queue = queue;
        return this;
    }

    public void enqueue() {
        queue.add(this);
    }

    /** False when it cannot start. */
    abstract boolean start(BleManager manager);

    void onConnection(BleManager manager, int status) {
    }
}
