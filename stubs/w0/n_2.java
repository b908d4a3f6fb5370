// Stand-in for Flutter's method call.
package w0;

import java.util.Map;

public class n_2 {
    public final String a;
    private final Map<String, ?> arguments;

    public n_2(String method, Map<String, ?> arguments) {
        this.a = method;
        this.arguments = arguments;
    }

    public Object a(String key) {
        return arguments == null ? null : arguments.get(key);
    }
}
