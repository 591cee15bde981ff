// Stand-in for ML Kit (not served here; its native code cannot run on a desktop JVM): only the
// members the app calls. Recognition is handed to Debian's tesseract.
package com.google.mlkit.vision.text.chinese

/** Selects the Chinese recognizer. Has no settings. */
class ChineseTextRecognizerOptions private constructor() {
    class Builder {
        fun build(): ChineseTextRecognizerOptions = ChineseTextRecognizerOptions()
    }
}
