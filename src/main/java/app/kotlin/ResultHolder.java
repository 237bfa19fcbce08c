/*
 * A marker interface with a type parameter R and no methods.
 */
package app.kotlin;

public interface ResultHolder<R> {
}
