// Stand-in for Flutter's event channel: its event sink.
package io.flutter.plugin.common;

public final class EventChannel {
    /**
     * Flutter's EventSink also declares error and endOfStream; this stub has only success.
     */
    public interface EventSink {
        void success(Object event);
    }
}
