package com.util.function;

import android.util.Property;

public abstract class IntProperty<T> extends Property<T, Integer> {
    public IntProperty(String name) {
        super(Integer.class, name);
    }

    @Override
    public final void set(T object, Integer value) {
        setValue(object, value);
    }

    /**
     * A type-specific variant of {@link #set(Object, Integer)} for values of type <code>int</code>.
     * @param object The object on which the property exists.
     * @param value The value to which the property should be set.
     */
    public abstract void setValue(T object, int value);
}
