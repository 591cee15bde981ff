// Stand-in for ML Kit (not served here; its native code cannot run on a desktop JVM): only the
// members the app calls. Recognition is handed to Debian's tesseract.
package com.google.mlkit.vision.text

import android.graphics.Rect

/** Recognized text: blocks of lines, in the order tesseract reports them. */
class Text(val textBlocks: List<TextBlock>) {
    class TextBlock(val lines: List<Line>)

    /** One line of text; [boundingBox] is in pixels of the input image. */
    class Line(val text: String, val boundingBox: Rect?)
}
