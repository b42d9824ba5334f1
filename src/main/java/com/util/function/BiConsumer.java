/*
 * Callback that takes two values and returns nothing, acting by side effect.
 */
package com.util.function;

public interface BiConsumer<T, U> {
    void accept(T t, U u);
}
