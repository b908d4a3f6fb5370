// Stand-in for the BLE request library's write request.
package no.nordicsemi.android.ble;

import java.util.function.BooleanSupplier;

public class v_2 extends Request {
    private final BooleanSupplier write;

    v_2(BooleanSupplier write) {
        this.write = write;
    }

    @Override
    boolean start(b manager) {
        return manager.connected && write.getAsBoolean();
    }
}
