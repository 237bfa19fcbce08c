package app.function;

import kotlin.Function;

/** Represents a function with one argument. */
public interface Function1<P1, R> extends Function<R> {
  /** @return The result of the function. */
  R invoke(P1 p1);
}
