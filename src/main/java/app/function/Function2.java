package app.function;

import kotlin.Function;

/** Represents a function with two arguments. */
public interface Function2<P1, P2, R> extends Function<R> {
  /** @return The result of the function. */
  R invoke(P1 p1, P2 p2);
}
