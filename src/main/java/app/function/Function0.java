package app.function;

import kotlin.Function;

/** Represents a function with zero arguments. */
public interface Function0<R> extends Function<R> {
  /** @return The result of the function. */
  R invoke();
}
