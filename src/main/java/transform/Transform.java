/*
 * A single-method contract that maps a value to another value of the same type, which is what lets
 * Pipeline chain such steps.
 */
package transform;

public interface Transform<T> {
    T apply(T input);
}
