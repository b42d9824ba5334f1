// Stand-in for Launcher3's IntArray (com.android.launcher3.util).
package com.android.launcher3.util;

import java.util.Arrays;

public class IntArray {

    private int[] mValues = new int[10];
    private int mSize;

    public static IntArray wrap(int... values) {
        IntArray a = new IntArray();
        for (int v : values) a.add(v);
        return a;
    }

    public void add(int value) {
        if (mSize == mValues.length) mValues = Arrays.copyOf(mValues, mSize * 2 + 1);
        mValues[mSize++] = value;
    }

    public int get(int index) {
        if (index >= mSize) throw new ArrayIndexOutOfBoundsException(index);
        return mValues[index];
    }

    public int size() {
        return mSize;
    }

    public boolean contains(int value) {
        return indexOf(value) >= 0;
    }

    public int indexOf(int value) {
        for (int i = 0; i < mSize; i++) if (mValues[i] == value) return i;
        return -1;
    }

    public void clear() {
        mSize = 0;
    }

    public int[] toArray() {
        return Arrays.copyOf(mValues, mSize);
    }
}
