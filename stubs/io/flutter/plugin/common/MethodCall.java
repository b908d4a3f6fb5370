// Stand-in for Flutter's method call.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    private final Map<String, ?> arguments;

    /**
     * Takes only a map, unlike Flutter, whose constructor accepts any Object as arguments.
     */
    public MethodCall(String method, Map<String, ?> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    public <T> T argument(String key) {
        return arguments == null ? null : (T) arguments.get(key);
    }
}
