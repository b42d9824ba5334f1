/*
 * Contract for sections that narrow their rows to a query; canFilter says whether filtering
 * applies.
 */
package com.welrovan.smart.androidx.search.section;

public interface FilterableSection {
    void filter(String query);

    boolean canFilter();
}
