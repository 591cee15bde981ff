/*
 * Draws a full-screen gradient with four soft colour blobs, lays the caller's content over it and
 * gives an overlay a glass backdrop built from that rendered result. The first child Box records
 * its own drawing into a graphics layer on each draw pass. The overlay Box is drawn after it, so
 * the layer already holds the current frame when overlay glass surfaces read it through
 * LocalGlassBackdrop.
 */
package com.renvavex.app.ui.design

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.unit.dp

@Composable
fun AppBackground(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit = {},
    overlay: @Composable BoxScope.() -> Unit = {}
) {
    val isDark = LocalIsDarkTheme.current
    // Record the background art and content into a graphics layer so glass surfaces in the
    // overlay can sample it. The layer is filled from the content below, before anything
    // drawn on top of it (the overlay).
    val contentLayer = rememberGraphicsLayer()
    // Keyed on the layer, so a new GlassBackdrop is created only if rememberGraphicsLayer hands
    // back a different layer.
    val backdrop = remember(contentLayer) { GlassBackdrop(contentLayer) }
    Box(modifier = modifier.fillMaxSize()) {
        Box(modifier = Modifier.fillMaxSize().drawWithContent {
            // record only captures the draw commands into the layer. The next drawLayer is what
            // puts them on screen; without it the art and content would be invisible.
            contentLayer.record { this@drawWithContent.drawContent() }
            drawLayer(contentLayer)
        }) {
            BackgroundArt(isDark)
            // The content is recorded into the backdrop layer itself, so it gets no glass
            // backdrop; otherwise glass surfaces here would sample their own output.
            CompositionLocalProvider(LocalGlassBackdrop provides null) {
                content()
            }
        }
        // The overlay is the later sibling, so it composes and draws above the recorded box.
        CompositionLocalProvider(LocalGlassBackdrop provides backdrop) {
            overlay()
        }
    }
}

@Composable
private fun BackgroundArt(isDark: Boolean) {
    // Three evenly spaced stops, top to bottom, with one palette for dark theme and one for light.
    val base = if (isDark) {
        listOf(Color(0xFF07090F), Color(0xFF101527), Color(0xFF0A0D16))
    } else {
        listOf(Color(0xFFF7F9FF), Color(0xFFE8EFFD), Color(0xFFF9EFFF))
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(base))
    ) {
        // Blobs are offset partly off-screen. This one is 460 dp, shifted -110/-90, so its centre
        // sits at about (120, 140) dp from the top-left.
        AmbientBlob(
            color = MaterialTheme.colorScheme.primary,
            alpha = if (isDark) .72f else .55f,
            modifier = Modifier.offset(x = (-110).dp, y = (-90).dp).size(460.dp)
        )
        AmbientBlob(
            color = MaterialTheme.colorScheme.secondary,
            alpha = if (isDark) .55f else .45f,
            modifier = Modifier.align(Alignment.CenterEnd).offset(x = 130.dp, y = (-40).dp).size(400.dp)
        )
        AmbientBlob(
            color = MaterialTheme.colorScheme.tertiary,
            alpha = if (isDark) .46f else .38f,
            modifier = Modifier.align(Alignment.BottomStart).offset(x = (-80).dp, y = 120.dp).size(420.dp)
        )
        AmbientBlob(
            color = MaterialTheme.colorScheme.primaryContainer,
            alpha = if (isDark) .36f else .45f,
            modifier = Modifier.align(Alignment.BottomEnd).offset(x = 90.dp, y = 60.dp).size(340.dp)
        )
    }
}

@Composable
private fun AmbientBlob(color: Color, alpha: Float, modifier: Modifier = Modifier) {
    // With evenly spaced stops, opacity falls from alpha at the centre to 45% of it halfway out,
    // then to transparent at the radius. For example, .72 becomes .324 halfway out.
    Box(
        modifier = modifier.background(
            Brush.radialGradient(
                listOf(
                    color.copy(alpha = alpha),
                    color.copy(alpha = alpha * .45f),
                    Color.Transparent
                )
            )
        )
    )
}
