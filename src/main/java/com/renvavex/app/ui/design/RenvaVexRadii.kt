package com.renvavex.app.ui.design

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Corner radius scale read through LocalRenvaVexRadii; these defaults apply without a provider.
 */
data class RenvaVexRadii(
    val small: Dp = 12.dp,
    val medium: Dp = 16.dp,
    val large: Dp = 20.dp,
    val extraLarge: Dp = 28.dp,
    val pill: Dp = 100.dp,
)
