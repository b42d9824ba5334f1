/*
 * Produces a value of type T on each call and takes no input.
 */
package com.util.function;

public interface Supplier<T> {
    T get();
}
