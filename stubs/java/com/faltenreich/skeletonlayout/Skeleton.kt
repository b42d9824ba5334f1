// Stand-in for the SkeletonLayout library's Skeleton.
package com.faltenreich.skeletonlayout

interface Skeleton {
    var maskColor: Int
    var maskCornerRadius: Float
    var showShimmer: Boolean
    var shimmerColor: Int
    var shimmerDurationInMillis: Long
    var shimmerAngle: Int

    fun showOriginal()
    fun showSkeleton()
    fun isSkeleton(): Boolean
}
