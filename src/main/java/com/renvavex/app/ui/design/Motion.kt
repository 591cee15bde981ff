/*
 * Maps drag x to a clamped index: 250 over width 100 gives 2.
 */
package com.renvavex.app.ui.design

fun magneticTarget(dragX: Float, itemWidth: Float, itemCount: Int): Int {
    if (itemWidth <= 0f || itemCount <= 0) return 0
    return (dragX / itemWidth).toInt().coerceIn(0, itemCount - 1)
}
