package com.welrovan.smart.android.beta.theme.utils;

/**
 * An array of integer whose size can be automatically increased as we add more items.
 *
 */
class IntSequenceBuilder {

  private int[] data;
  private int size;

  public IntSequenceBuilder(int maxSize) {
    this.data = new int[maxSize];
    this.size = 0;
  }

  /** Adds an element at the end of the array, possibly growing it if necessary. */
  public void add(int element) {
    if (size + 1 >= data.length) {
      // Make the new capacity = 1.5 * capacity + 1
      int[] newData = new int[data.length * 3 / 2 + 1];
      System.arraycopy(data, 0, newData, 0, size);
      this.data = newData;
    }
    data[size] = element;
    size += 1;
  }

  /** Returns an array of integer whose capacity is equal to the number of elements. */
  public int[] toArray() {
    int[] result = new int[size];
    System.arraycopy(data, 0, result, 0, size);
    return result;
  }
}
