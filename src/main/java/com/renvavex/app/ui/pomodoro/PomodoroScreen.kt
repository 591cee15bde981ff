/*
 * Renders a stateless focus-timer screen from a PomodoroUiState and sends both user actions up
 * through the onToggleRunning and onReset callbacks. The mode picks one accent colour shared by
 * the phase pill and the progress arc, isRunning picks the first button's label and selected look,
 * and remainingMillis becomes the mm:ss readout through formatTime. Everything sits in a centred
 * column padded by the insets from LocalScreenInsets.
 */
package com.renvavex.app.ui.pomodoro

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.renvavex.app.R
import com.renvavex.app.ui.design.GlassButton
import com.renvavex.app.ui.design.GlassCard
import com.renvavex.app.ui.design.LocalScreenInsets
import java.util.Locale

/**
 * Focus-timer layout: a tonal phase pill, a glass card showing a progress arc
 * behind the time readout, a hint line, then two glass buttons.
 */
@Composable
fun PomodoroScreen(
    state: PomodoroUiState,
    onToggleRunning: () -> Unit,
    onReset: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Phase accent: focus = primary, break = secondary.
    val accent =
        if (state.mode == PomodoroMode.FOCUS) {
            MaterialTheme.colorScheme.primary
        } else {
            // Every mode other than FOCUS lands here, so any further mode would share the break
            // colour.
            MaterialTheme.colorScheme.secondary
        }
    // The 50 is a percentage, so the corners form a full capsule at any size; the same shape feeds
    // clip and border so the outline follows the clipped edge.
    val pillShape = RoundedCornerShape(50)
    // These insets become top and bottom padding on the column, on top of the fixed 24dp side
    // padding.
    val insets = LocalScreenInsets.current
    Column(
        modifier = modifier.fillMaxSize()
            .padding(horizontal = 24.dp)
            .padding(top = insets.top, bottom = insets.bottom),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Phase label pill — Focus / Break, tinted and outlined to match the hue.
        Box(
            modifier = Modifier
                .clip(pillShape)
                .background(accent.copy(alpha = 0.14f))
                .border(1.dp, accent.copy(alpha = 0.35f), pillShape)
                .padding(horizontal = 18.dp, vertical = 7.dp),
        ) {
            // Uses the same FOCUS test as the accent, so the label and its tint always agree.
            Text(
                text = stringResource(if (state.mode == PomodoroMode.FOCUS) R.string.pomodoro_focus else R.string.pomodoro_break),
                color = accent,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelLarge,
            )
        }

        // Big circular timer sitting on a glassmorphic panel.
        GlassCard(
            modifier = Modifier.padding(top = 20.dp, bottom = 20.dp),
            contentPadding = PaddingValues(24.dp),
        ) {
            // A fixed 232dp square: the progress indicator fills it and the readout is centred
            // over it. The indicator gets progress as a lambda, so it reads the value when
            // drawing.
            Box(
                modifier = Modifier.size(232.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Determinate progress arc behind the time readout.
                CircularProgressIndicator(
                    progress = { state.progress },
                    modifier = Modifier.fillMaxSize(),
                    color = accent,
                    strokeWidth = 14.dp,
                    trackColor = MaterialTheme.colorScheme.surfaceVariant,
                )
                Text(
                    text = formatTime(state.remainingMillis),
                    style = MaterialTheme.typography.displayMedium,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
            }
        }
        // Static hint that does not depend on state.
        Text(
            text = stringResource(R.string.pomodoro_hint),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        // Both buttons take weight 1f, so they split the row width equally after the 12dp gap.
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Shows Pause while running and Start otherwise, and is marked selected only when
            // paused, which is when it offers Start.
            GlassButton(
                text = stringResource(if (state.isRunning) R.string.pomodoro_pause else R.string.pomodoro_start),
                onClick = onToggleRunning,
                modifier = Modifier.weight(1f),
                selected = !state.isRunning,
            )
            GlassButton(
                text = stringResource(R.string.pomodoro_reset),
                onClick = onReset,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * Converts milliseconds to a zero-padded minutes:seconds string.
 */
private fun formatTime(millis: Long): String {
    // Integer division truncates, so 59,999 ms shows 00:59. Negative input clamps to 00:00.
    val totalSeconds = (millis / 1000L).coerceAtLeast(0L)
    // Minutes are not wrapped into hours: 1,500,000 ms gives 25:00, and 6,000,000 ms gives 100:00
    // because %02d only sets a minimum width.
    val minutes = totalSeconds / 60L
    val seconds = totalSeconds % 60L
    // Locale.ROOT keeps the digits in a fixed format whatever the device locale is.
    return String.format(Locale.ROOT, "%02d:%02d", minutes, seconds)
}
