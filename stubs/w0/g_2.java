// Stand-in for Flutter's event sink, which the host hands in when the app listens for events.
package w0;

public interface g_2 {
    void a(Object event);
}
