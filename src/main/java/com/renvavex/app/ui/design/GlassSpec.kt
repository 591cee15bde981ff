package com.renvavex.app.ui.design

import androidx.compose.ui.unit.Dp

/**
 * Glassmorphism preset parameters.
 */
data class GlassSpec(
    val fillTopAlpha: Float,
    val fillBottomAlpha: Float,
    val borderTopAlpha: Float,
    val borderBottomAlpha: Float,
    val blurRadius: Dp,
    val shadowElevation: Dp
)
