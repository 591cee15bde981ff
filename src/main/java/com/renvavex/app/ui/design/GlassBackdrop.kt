/*
 * Wraps a graphics layer and reports whether the device runs API 31 or later.
 */
package com.renvavex.app.ui.design

import android.os.Build

import androidx.compose.ui.graphics.layer.GraphicsLayer

class GlassBackdrop(internal val layer: GraphicsLayer) {
    val isSupported: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
}
