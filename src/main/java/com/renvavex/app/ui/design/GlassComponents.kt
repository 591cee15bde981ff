package com.renvavex.app.ui.design

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlurEffect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * The shared glass surface: shadow, the blurred backdrop where [LocalGlassBackdrop] is supported,
 * [glassMaterial] tinted with [tint], and a light top-to-bottom rim.
 */
@Composable
private fun Modifier.glassSurface(shape: Shape, tint: Color): Modifier {
    val spec = LocalGlassSpec.current
    return this
        .shadow(spec.shadowElevation, shape, clip = false)
        .clip(shape)
        .glassBackdrop()
        .glassMaterial(spec, tint)
        .border(
            1.dp,
            Brush.verticalGradient(
                listOf(Color.White.copy(alpha = spec.borderTopAlpha), Color.White.copy(alpha = spec.borderBottomAlpha))
            ),
            shape,
        )
}

/** Draws the recorded app content behind this node, blurred, aligned to where it sits on screen. */
@Composable
private fun Modifier.glassBackdrop(): Modifier {
    val backdrop = LocalGlassBackdrop.current
    if (backdrop == null || !backdrop.isSupported) return this
    val blurPx = with(LocalDensity.current) { LocalGlassSpec.current.blurRadius.toPx() }
    var origin by remember { mutableStateOf(Offset.Zero) }
    return this
        .onGloballyPositioned { origin = it.positionInRoot() }
        .graphicsLayer { renderEffect = BlurEffect(blurPx, blurPx) }
        .drawBehind { translate(-origin.x, -origin.y) { drawLayer(backdrop.layer) } }
}

@Composable
fun GlassCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    shape: Shape = RoundedCornerShape(LocalRenvaVexRadii.current.large),
    contentPadding: PaddingValues = PaddingValues(16.dp),
    content: @Composable ColumnScope.() -> Unit,
) {
    Box(modifier) {
        // The glass sits in its own layer, so the backdrop blur never blurs the content.
        Box(Modifier.matchParentSize().glassSurface(shape, MaterialTheme.colorScheme.surface))
        Column(
            Modifier
                .clip(shape)
                .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
                .padding(contentPadding),
            content = content,
        )
    }
}

/**
 * A pill with a text, an icon-only circle when [text] is null. [selected] fills it with the
 * primary colour.
 */
@Composable
fun GlassButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    text: String? = null,
    @DrawableRes leadingIconRes: Int? = null,
    @DrawableRes trailingIcon: Int? = null,
    contentDescription: String? = null,
    selected: Boolean = false,
    enabled: Boolean = true,
) {
    val colors = MaterialTheme.colorScheme
    val shape = if (text == null) CircleShape else RoundedCornerShape(LocalRenvaVexRadii.current.pill)
    val contentColor = if (selected) colors.onPrimary else colors.onSurface
    Box(
        modifier
            .alpha(if (enabled) 1f else 0.45f)
            .then(if (text == null) Modifier.size(56.dp) else Modifier.height(48.dp))
            .glassSurface(shape, if (selected) colors.primary else colors.surface)
            .then(if (selected) Modifier.background(colors.primary.copy(alpha = 0.78f)) else Modifier)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        CompositionLocalProvider(LocalContentColor provides contentColor) {
            Row(
                Modifier.padding(horizontal = if (text == null) 0.dp else 20.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                leadingIconRes?.let {
                    Icon(painterResource(it), contentDescription = if (text == null) contentDescription else null, Modifier.size(22.dp))
                }
                text?.let { Text(it, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold) }
                trailingIcon?.let { Icon(painterResource(it), contentDescription = null, Modifier.size(20.dp)) }
            }
        }
    }
}

/** The floating top bar: optional back button, title and [actions]. */
@Composable
fun GlassToolbar(
    title: String,
    modifier: Modifier = Modifier,
    @DrawableRes navigationIconRes: Int? = null,
    navigationContentDescription: String? = null,
    onNavigationClick: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = ComposableSingletonsGlassComponentsKt.emptyActions,
) {
    val shape = RoundedCornerShape(LocalRenvaVexRadii.current.extraLarge)
    Row(
        modifier
            .statusBarsPadding()
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .fillMaxWidth()
            .height(60.dp)
            .glassSurface(shape, MaterialTheme.colorScheme.surface)
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (navigationIconRes != null && onNavigationClick != null) {
            IconButton(onClick = onNavigationClick) {
                Icon(painterResource(navigationIconRes), contentDescription = navigationContentDescription)
            }
        }
        Text(
            title,
            Modifier.weight(1f).padding(horizontal = 12.dp),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        actions()
    }
}

/**
 * The floating tab bar with a separate settings button. A long press on the bar followed by a drag
 * picks the item under the finger when released (see [GlassNavBarDragHandler]).
 */
@Composable
fun GlassNavigationBar(
    items: List<GlassNavItem>,
    modifier: Modifier = Modifier,
    @DrawableRes settingsIconRes: Int,
    settingsContentDescription: String,
    onSettingsClick: () -> Unit,
) {
    val haptics = LocalHapticFeedback.current
    val dragging = remember { mutableStateOf(false) }
    val hoveredIndex = remember { mutableIntStateOf(-1) }
    var itemWidthPx by remember { mutableIntStateOf(0) }
    val dragHandler = remember(itemWidthPx, items) {
        GlassNavBarDragHandler(itemWidthPx, items, haptics, dragging, hoveredIndex)
    }
    val colors = MaterialTheme.colorScheme
    Row(
        modifier
            .navigationBarsPadding()
            .padding(start = 16.dp, end = 16.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            Modifier
                .weight(1f)
                .height(64.dp)
                .glassSurface(RoundedCornerShape(LocalRenvaVexRadii.current.pill), colors.surface)
                .onSizeChanged { itemWidthPx = if (items.isEmpty()) 0 else it.width / items.size }
                .pointerInput(itemWidthPx, items, dragHandler),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            items.forEachIndexed { index, item ->
                // While dragging, the hovered item is highlighted instead of the selected one.
                val highlighted = if (dragging.value) index == hoveredIndex.intValue else item.selected
                val tint = if (highlighted) colors.primary else colors.onSurfaceVariant
                Column(
                    Modifier
                        .weight(1f)
                        .padding(4.dp)
                        .clip(RoundedCornerShape(LocalRenvaVexRadii.current.pill))
                        .background(if (highlighted) colors.primary.copy(alpha = 0.14f) else Color.Transparent)
                        .clickable(role = Role.Tab, onClick = item.onClick)
                        .padding(vertical = 6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(painterResource(item.iconRes), contentDescription = null, Modifier.size(22.dp), tint = tint)
                    Text(item.label, style = MaterialTheme.typography.labelSmall, color = tint, maxLines = 1)
                }
            }
        }
        Box(Modifier.width(10.dp))
        GlassButton(
            onClick = onSettingsClick,
            leadingIconRes = settingsIconRes,
            contentDescription = settingsContentDescription,
        )
    }
}
