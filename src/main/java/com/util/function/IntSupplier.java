/*
 * Supplies a primitive int on each call and takes no argument.
 */
package com.util.function;

public interface IntSupplier {
int getAsInt();
}
