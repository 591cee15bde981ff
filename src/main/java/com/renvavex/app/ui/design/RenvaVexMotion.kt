/*
 * Groups three default durations, and @Stable lets Compose skip recomposition when values are
 * equal.
 */
package com.renvavex.app.ui.design

import androidx.compose.runtime.Stable

@Stable
data class RenvaVexMotion(
    val quick: Int = 140,
    val standard: Int = 220,
    val emphasized: Int = 360
)
