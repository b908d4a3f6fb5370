// Stand-in for Flutter's method-call result.
package i0;

public interface i_2 {
    void d(Object value);

    void a(String code, String message, Object details);

    void b();
}
