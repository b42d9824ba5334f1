/*
 * Four query kinds: NONE, or filtering by tag, color or category.
 */
package com.welrovan.smart.android.beta.dytheme.db

enum class QueryType {
    NONE,
    TAG,
    COLOR,
    CATEGORY
}
