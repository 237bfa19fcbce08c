package app.function;

import kotlin.Function;

/** Represents a function with five arguments. */
public interface Function5<P1, P2, P3, P4, P5, R> extends Function<R> {
  /** @return The result of the function. */
  R invoke(P1 p1, P2 p2, P3 p3, P4 p4, P5 p5);
}
