// Stand-in for the Kotlin runtime's lazily given value.
package H0;

public interface f_2 {
    Object a();
}
