// Stand-in for Flutter's method-call handler: the Flutter engine that calls it is a host that can't be had here.
package w0;

public interface o_2 {
    void c(n_2 call, i0.i_2 result);
}
