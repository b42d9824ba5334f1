/*
 * A search entry: relevance can change after creation, yet it still counts in equals and hashCode.
 */
package com.welrovan.smart.android.beta.dytheme.model

import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.androidx.search.utils.StringNormalizer

data class SearchModel(
    val name: String,
    val type: TagType,
    val v: Any,
    val isTag: Boolean = false,
    var relevance: Int = 0
) {
    /**
     * Normalizes only name; the other fields play no part.
     */
    fun queryNormalized(): StringNormalizer.Result = StringNormalizer.normalizeWithResult(name, false)
}
