// Stand-in for Launcher3's MultiPropertyFactory (com.android.launcher3.util).
package com.android.launcher3.util;

import android.util.FloatProperty;

public class MultiPropertyFactory<T> {

    public static final FloatProperty<MultiProperty> MULTI_PROPERTY_VALUE =
            new FloatProperty<MultiProperty>("value") {
                @Override
                public Float get(MultiProperty property) {
                    return property.getValue();
                }

                @Override
                public void setValue(MultiProperty property, float value) {
                    property.setValue(value);
                }
            };

    private final T mTarget;
    private final FloatProperty<T> mProperty;
    private final FloatBiFunction mAggregator;
    private final MultiProperty[] mProperties;
    private final float mDefaultValue;

    public MultiPropertyFactory(T target, FloatProperty<T> property, int size, FloatBiFunction aggregator) {
        this(target, property, size, aggregator, 0f);
    }

    public MultiPropertyFactory(T target, FloatProperty<T> property, int size, FloatBiFunction aggregator,
            float defaultPropertyValue) {
        mTarget = target;
        mProperty = property;
        mAggregator = aggregator;
        mDefaultValue = defaultPropertyValue;
        mProperties = new MultiProperty[size];
        for (int i = 0; i < size; i++) {
            mProperties[i] = new MultiProperty(this, defaultPropertyValue);
        }
    }

    public MultiProperty get(int index) {
        return mProperties[index];
    }

    protected void apply(float value) {
        mProperty.setValue(mTarget, value);
    }

    private void update() {
        float value = mDefaultValue;
        boolean first = true;
        for (MultiProperty p : mProperties) {
            value = first ? p.mValue : mAggregator.apply(value, p.mValue);
            first = false;
        }
        apply(value);
    }

    public static class MultiProperty {

        private final MultiPropertyFactory<?> mFactory;
        private float mValue;

        MultiProperty(MultiPropertyFactory<?> factory, float value) {
            mFactory = factory;
            mValue = value;
        }

        public void setValue(float newValue) {
            mValue = newValue;
            mFactory.update();
        }

        public float getValue() {
            return mValue;
        }
    }

    public interface FloatBiFunction {
        float apply(float a, float b);
    }
}
