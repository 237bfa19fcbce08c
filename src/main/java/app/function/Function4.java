package app.function;

import kotlin.Function;

/** Represents a function with four arguments. */
public interface Function4<P1, P2, P3, P4, R> extends Function<R> {
  /** @return The result of the function. */
  R invoke(P1 p1, P2 p2, P3 p3, P4 p4);
}
