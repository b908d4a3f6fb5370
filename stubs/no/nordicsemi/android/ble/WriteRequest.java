// Stand-in for the BLE request library's write request.
package no.nordicsemi.android.ble;

import java.util.function.BooleanSupplier;

public class WriteRequest extends Request {
    private final BooleanSupplier write;

    /**
     * Runs any supplied action, unlike the library's characteristic write.
     */
    WriteRequest(BooleanSupplier write) {
        this.write = write;
    }

    @Override
    boolean start(BleManager manager) {
        return manager.connected && write.getAsBoolean();
    }
}
