package com.util.function;

import android.util.Property;

public abstract class FloatProperty<T> extends Property<T, Float> {
    public FloatProperty(String name) {
        super(Float.class, name);
    }

    @Override
    public final void set(T object, Float value) {
        setValue(object, value);
    }

    /**
     * A type-specific variant of {@link #set(Object, Float)} for values of type <code>float</code>.
     * @param object The object on which the property exists.
     * @param value The value to which the property should be set.
     */
    public abstract void setValue(T object, float value);
}
