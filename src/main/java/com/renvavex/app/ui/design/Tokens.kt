/*
 * Supplies design tokens through composition locals that fall back to defaults when nothing is
 * provided, maps a 0..100 glass intensity to per-theme alpha, blur and shadow values by linear
 * interpolation, and computes animation durations that drop to zero when motion is reduced.
 */
package com.renvavex.app.ui.design

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

const val DEFAULT_GLASS_INTENSITY = 65

val LocalRenvaVexSpacing = staticCompositionLocalOf { RenvaVexSpacing() }
val LocalRenvaVexRadii = staticCompositionLocalOf { RenvaVexRadii() }
val LocalRenvaVexMotion = staticCompositionLocalOf { RenvaVexMotion() }
val LocalScreenInsets = staticCompositionLocalOf { ScreenInsets() }
/**
 * Without a provider, the glass spec is the light-theme one at intensity 65, even in a dark theme.
 */
val LocalGlassSpec = staticCompositionLocalOf { glassSpec(DEFAULT_GLASS_INTENSITY, darkTheme = false) }
val LocalIsDarkTheme = staticCompositionLocalOf { false }
val LocalReduceMotion = staticCompositionLocalOf { false }

/**
 * Translates a user-facing 0..100 intensity into concrete alpha/blur values,
 * with separate ranges for light and dark themes.
 */
fun glassSpec(intensityPercent: Int, darkTheme: Boolean): GlassSpec {
    // Out-of-range input is clamped first, so 150 acts as 100. At 65, t is 0.65, giving a light
    // fillTopAlpha of 0.12 + 0.18 × 0.65 = 0.237 and a blur of 10 + 30 × 0.65 = 29.5dp.
    val t = intensityPercent.coerceIn(0, 100) / 100f
    return if (darkTheme) {
        GlassSpec(
            fillTopAlpha = lerp(0.03f, 0.14f, t),
            fillBottomAlpha = lerp(0.02f, 0.08f, t),
            borderTopAlpha = lerp(0.10f, 0.32f, t),
            borderBottomAlpha = lerp(0.03f, 0.12f, t),
            blurRadius = lerp(10f, 40f, t).dp,
            shadowElevation = lerp(1f, 8f, t).dp,
        )
    } else {
        GlassSpec(
            fillTopAlpha = lerp(0.12f, 0.30f, t),
            fillBottomAlpha = lerp(0.07f, 0.18f, t),
            borderTopAlpha = lerp(0.55f, 0.95f, t),
            borderBottomAlpha = lerp(0.08f, 0.22f, t),
            blurRadius = lerp(10f, 40f, t).dp,
            shadowElevation = lerp(2f, 10f, t).dp,
        )
    }
}

private fun lerp(start: Float, stop: Float, fraction: Float): Float = start + (stop - start) * fraction

/**
 * Reduce-motion or a non-positive animator scale skips animation entirely (returns 0);
 * otherwise the base duration is scaled by `animatorScale`.
 */
fun motionDuration(baseMillis: Int, reduceMotion: Boolean, animatorScale: Float = 1f): Int {
    if (reduceMotion || animatorScale <= 0f) return 0
    // For example, 300ms at scale 1.5 becomes 450ms.
    return (baseMillis * animatorScale).roundToInt().coerceAtLeast(0)
}
