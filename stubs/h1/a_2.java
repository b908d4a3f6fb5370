// Stand-in for the BLE request library's byte payload.
package h1;

public class a_2 {
    public final byte[] a;

    public a_2(byte[] a) {
        this.a = a;
    }
}
