// Stand-in for ML Kit (not served here; its native code cannot run on a desktop JVM): only the
// members the app calls. Recognition is handed to Debian's tesseract.
package com.google.mlkit.vision.text

import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions

object TextRecognition {
    @JvmStatic
    fun getClient(options: ChineseTextRecognizerOptions): TextRecognizer = TextRecognizer()
}
