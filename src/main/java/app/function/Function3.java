package app.function;

import kotlin.Function;

/** Represents a function with three arguments. */
public interface Function3<P1, P2, P3, R> extends Function<R> {
  /** @return The result of the function. */
  R invoke(P1 p1, P2 p2, P3 p3);
}
