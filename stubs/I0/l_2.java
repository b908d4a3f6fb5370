// Stand-in for the Kotlin runtime's empty list.
package I0;

import java.util.List;

public final class l_2 {
    public static final List<Object> e = List.of();
}
