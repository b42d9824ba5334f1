/*
 * Reduces two inputs of different types to a primitive int result.
 */
package com.util.function;

public interface ToIntBiFunction<T, U> {
  int applyAsInt(T t, U u);
}
