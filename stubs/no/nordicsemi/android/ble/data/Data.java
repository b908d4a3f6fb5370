// Stand-in for the BLE request library's byte payload.
package no.nordicsemi.android.ble.data;

public class Data {
    /**
     * Bare array; the library's Data adds typed getters.
     */
    public final byte[] value;

    public Data(byte[] value) {
        this.value = value;
    }
}
