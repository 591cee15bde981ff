package com.renvavex.app.ui.design

import kotlin.math.abs

/**
 * Glassmorphism intensity levels, each with a percent value.
 */
enum class GlassIntensity(val percent: Int) {
    LOW(30),
    MEDIUM(65),
    HIGH(100);

    companion object {
        /** Returns the intensity level whose [percent] value is closest to the given [percent]. */
        fun nearest(percent: Int): GlassIntensity {
            // Clamping comes first. For example, 47 gives LOW (17 away) and 48 gives MEDIUM (17
            // away).
            val clamped = percent.coerceIn(0, 100)
            return entries.minBy { abs(it.percent - clamped) }
        }
    }
}
