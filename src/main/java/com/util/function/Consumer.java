/*
 * Callback that takes one value and returns nothing, acting by side effect.
 */
package com.util.function;

public interface Consumer<T> {
    void accept(T t);
}
