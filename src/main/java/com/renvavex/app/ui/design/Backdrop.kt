/*
 * Paints a glass look behind a composable in this order: a tinted fill, a lower tint gradient, a
 * diagonal white highlight and faint tiled grayscale noise, so each layer sits over the one before
 * it. The noise brush is built once per call site and passed into the remembered draw lambda. That
 * lambda is rebuilt only when the tint, spec, noise or theme darkness changes.
 */
package com.renvavex.app.ui.design

import android.graphics.Bitmap

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageShader
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope

import kotlin.random.Random

/**
 * Holds no backdrop unless a provider above sets one.
 */
val LocalGlassBackdrop = staticCompositionLocalOf<GlassBackdrop?> { null }

/**
 * 玻璃材质：半透明染色层上叠加斜向高光与噪点。
 */
@Composable
fun Modifier.glassMaterial(
    spec: GlassSpec,
    tint: Color
): Modifier {
    val isDark = LocalIsDarkTheme.current
    val noise = rememberGlassNoise()
    val draw: DrawScope.() -> Unit = remember(tint, spec, noise, isDark) {
        {
            // 半透明底色染出真实内容层次。
            drawRect(color = tint.copy(alpha = spec.fillTopAlpha))
            // Fades from transparent at 35% of the height to the tint at 55% of fillBottomAlpha at
            // the bottom edge.
            drawRect(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color.Transparent,
                        tint.copy(alpha = spec.fillBottomAlpha * 0.55f)
                    ),
                    startY = size.height * 0.35f,
                    endY = size.height
                )
            )
            // 左上斜向高光。
            drawRect(
                brush = Brush.linearGradient(
                    colors = listOf(Color.White.copy(alpha = 0.26f), Color.Transparent),
                    start = Offset.Zero,
                    end = Offset(size.width * 0.85f, size.height * 0.9f)
                )
            )
            // Noise is drawn last and is slightly stronger in the dark theme, at 0.05 versus
            // 0.035.
            drawRect(brush = noise, alpha = if (isDark) 0.05f else 0.035f)
        }
    }
    return drawBehind(draw)
}

@Composable
private fun rememberGlassNoise(): Brush {
    return remember {
        val size = 64
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        // A fixed seed gives the same 64×64 pattern every time the brush is built.
        val random = Random(7)
        for (x in 0 until size) {
            for (y in 0 until size) {
                val gray = random.nextInt(0, 256)
                bitmap.setPixel(
                    x,
                    y,
                    android.graphics.Color.argb(255, gray, gray, gray)
                )
            }
        }
        // Repeated tiling in both directions covers any area larger than 64 pixels.
        ShaderBrush(
            ImageShader(
                bitmap.asImageBitmap(),
                TileMode.Repeated,
                TileMode.Repeated
            )
        )
    }
}
