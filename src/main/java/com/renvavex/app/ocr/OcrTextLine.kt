package com.renvavex.app.ocr

/**
 * One recognized line of text with its bounding box, in pixels of the recognized image.
 */
data class OcrTextLine(val text: String, val left: Float, val top: Float, val right: Float, val bottom: Float) {
    val centerX: Float get() = (left + right) / 2f
    val centerY: Float get() = (top + bottom) / 2f
    val height: Float get() = bottom - top
}
