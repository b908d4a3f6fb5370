// Stand-in for Flutter's event sink.
package w0;

public interface g_2 {
    void a(Object event);
}
