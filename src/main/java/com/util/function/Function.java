/*
 * Maps one input value to a result of another type.
 */
package com.util.function;

public interface Function<T, R> {
    R apply(T t);
}
