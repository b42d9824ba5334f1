/*
 * Maps one input value to a primitive long without boxing it.
 */
package com.util.function;

public interface ToLongFunction<T> {
  long applyAsLong(T o);
}
