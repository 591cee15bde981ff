/*
 * Keeps the shared Compose animation specs: four springs that differ in damping and stiffness,
 * plus a tween that uses one cubic-bezier curve. A lower damping ratio gives more overshoot, so
 * bouncy at 0.68 overshoots most.
 */
package com.renvavex.app.ui.design

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.ui.unit.IntOffset

/**
 * Shared motion specs.
 */
object MotionSpecs {
    /**
     * Below 1, so the soft spring overshoots a little. This value and the stiffness are public
     * constants, while the other springs use literal values.
     */
    const val SOFT_DAMPING = 0.86f
    /**
     * At 230 this is the lowest stiffness of the springs, so this one settles slowest.
     */
    const val SOFT_STIFFNESS = 230f

    /** Soft spring. */
    fun <T> springSoft(): FiniteAnimationSpec<T> = spring(
        dampingRatio = SOFT_DAMPING,
        stiffness = SOFT_STIFFNESS
    )

    /** Snappy spring. */
    fun <T> springSnappy(): FiniteAnimationSpec<T> = spring(
        dampingRatio = 0.92f,
        stiffness = 640f
    )

    /** Bouncy spring. */
    fun <T> springBouncy(): FiniteAnimationSpec<T> = spring(
        dampingRatio = 0.68f,
        stiffness = 420f
    )

    /** Fluid ease-out curve. */
    val fluidEasing = CubicBezierEasing(0.32f, 0.72f, 0f, 1f)

    /** Spring for offset movement. */
    fun <T> springOffset(): FiniteAnimationSpec<IntOffset> = spring(
        dampingRatio = 0.82f,
        stiffness = 360f
    )

    /** Tween with the [fluidEasing] curve. */
    fun <T> fluidTween(durationMillis: Int): FiniteAnimationSpec<T> = tween(
        durationMillis = durationMillis,
        easing = fluidEasing
    )
}
