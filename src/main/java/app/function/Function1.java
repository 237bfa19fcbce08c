package app.function;

import base.BaseFunction;

/** Represents a function with one argument. */
public interface Function1<P1, R> extends BaseFunction<R> {
  /** @return The result of the function. */
  R invoke(P1 p1);
}
