package app.function;

import base.BaseFunction;

/** Represents a function with zero arguments. */
public interface Function0<R> extends BaseFunction<R> {
  /** @return The result of the function. */
  R invoke();
}
