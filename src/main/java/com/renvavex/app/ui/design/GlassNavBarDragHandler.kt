/*
 * Turns a long press followed by a horizontal drag over a row of equal-width items into a choice.
 * Each pointer x is divided by the item width and clamped to a valid index, which is written to
 * the shared hoveredIndex. Dragging stays true while a gesture is live. Lifting invokes the
 * hovered item's onClick, while a cancel only clears dragging.
 */
package com.renvavex.app.ui.design

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class GlassNavBarDragHandler(
    private val itemWidthPx: Int,
    private val allItems: List<GlassNavItem>,
    private val haptics: HapticFeedback,
    private val dragging: MutableState<Boolean>,
    private val hoveredIndex: MutableIntState
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // A non-positive width would break the index division, so no gesture detection starts.
        if (itemWidthPx <= 0) return

        // With width 100, x 250 gives index 2, and x 900 with three items clamps to 2.
        detectDragGesturesAfterLongPress(
            onDragStart = { offset ->
                dragging.value = true
                hoveredIndex.intValue = (offset.x / itemWidthPx).toInt()
                    .coerceIn(0, allItems.lastIndex)
                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
            },
            onDragEnd = {
                val target = allItems.getOrNull(hoveredIndex.intValue)
                dragging.value = false
                target?.onClick?.invoke()
            },
            onDrag = { change, _ ->
                change.consume()
                val index = (change.position.x / itemWidthPx).toInt()
                    .coerceIn(0, allItems.lastIndex)
                if (index != hoveredIndex.intValue) {
                    // The haptic fires only on crossing into a new item, not on every move.
                    hoveredIndex.intValue = index
                    haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                }
            },
            onDragCancel = {
                dragging.value = false
            }
        )
    }
}
