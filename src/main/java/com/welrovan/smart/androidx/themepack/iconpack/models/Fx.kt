/*
 * Holds two integer effect settings, glossyNight and ambientLight; as a plain class rather than a
 * data class, it compares by identity.
 */
package com.welrovan.smart.androidx.themepack.iconpack.models

class Fx(
    val glossyNight: Int,
    val ambientLight: Int,
)
