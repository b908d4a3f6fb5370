// Stand-in for the Kotlin runtime's map helpers.
package I0;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public final class o_2 {
    public static Map<Object, Object> Y(H0.c_2... pairs) {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (H0.c_2 pair : pairs) {
            map.put(pair.a, pair.b);
        }
        return map;
    }

    public static Map<Object, Object> X(H0.c_2 pair) {
        return Y(pair);
    }

    public static Object U(Object key, Map<?, ?> map) {
        if (!map.containsKey(key)) {
            throw new NoSuchElementException(String.valueOf(key));
        }
        return map.get(key);
    }
}
