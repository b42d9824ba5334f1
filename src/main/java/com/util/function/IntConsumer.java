/*
 * Takes a primitive int and returns nothing, so the value is never boxed.
 */
package com.util.function;

public interface IntConsumer {
    void accept(int value);
}
