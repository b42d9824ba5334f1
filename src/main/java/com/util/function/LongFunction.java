/*
 * Maps a primitive long input to a result of any reference type.
 */
package com.util.function;

public interface LongFunction<R> {
    R apply(long value);
}
