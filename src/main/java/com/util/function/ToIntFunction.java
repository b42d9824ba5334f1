/*
 * Maps one input value to a primitive int without boxing it.
 */
package com.util.function;

public interface ToIntFunction<T> {
  int applyAsInt(T o);
}
