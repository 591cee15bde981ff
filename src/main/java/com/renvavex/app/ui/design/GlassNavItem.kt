package com.renvavex.app.ui.design

import androidx.annotation.DrawableRes

/**
 * A single destination inside [GlassNavigationBar].
 */
data class GlassNavItem(
    @DrawableRes val iconRes: Int,
    val label: String,
    val selected: Boolean,
    val onClick: () -> Unit
)
