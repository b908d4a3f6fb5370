// Stand-in for Flutter's method-call handler.
package w0;

public interface o_2 {
    void c(n_2 call, i0.i_2 result);
}
