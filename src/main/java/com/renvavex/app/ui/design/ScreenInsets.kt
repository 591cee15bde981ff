package com.renvavex.app.ui.design

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Top and bottom insets passed to screens.
 */
data class ScreenInsets(
    val top: Dp = 0.dp,
    val bottom: Dp = 0.dp
)
