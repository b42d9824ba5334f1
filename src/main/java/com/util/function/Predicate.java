/*
 * Tests one value and answers with a boolean.
 */
package com.util.function;

public interface Predicate<T> {
    boolean test(T t);
}
