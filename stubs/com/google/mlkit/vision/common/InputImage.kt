// Stand-in for ML Kit (not served here; its native code cannot run on a desktop JVM): only the
// members the app calls. Recognition is handed to Debian's tesseract.
package com.google.mlkit.vision.common

import android.graphics.Bitmap

/** An image to recognize. Only upright bitmaps (rotation 0) are supported. */
class InputImage private constructor(internal val bitmap: Bitmap) {
    companion object {
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int): InputImage {
            require(rotationDegrees == 0) { "Only rotation 0 is supported" }
            return InputImage(bitmap)
        }
    }
}
