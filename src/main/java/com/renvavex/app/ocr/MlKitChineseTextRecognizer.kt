package com.renvavex.app.ocr

import android.graphics.Bitmap
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions

/**
 * On-device Chinese text recognition through ML Kit. One instance per screen; [close] it when the
 * screen leaves.
 */
class MlKitChineseTextRecognizer {
    private val recognizer = TextRecognition.getClient(ChineseTextRecognizerOptions.Builder().build())

    /**
     * Blocks until recognition finishes, so it must not be called on the main thread. A failed
     * recognition is thrown (as an ExecutionException). Lines without a bounding box are skipped.
     */
    fun recognize(bitmap: Bitmap): List<OcrTextLine> {
        val text = Tasks.await(recognizer.process(InputImage.fromBitmap(bitmap, 0)))
        return text.textBlocks.flatMap { block ->
            block.lines.mapNotNull { line ->
                val box = line.boundingBox ?: return@mapNotNull null
                OcrTextLine(
                    text = line.text,
                    left = box.left.toFloat(),
                    top = box.top.toFloat(),
                    right = box.right.toFloat(),
                    bottom = box.bottom.toFloat(),
                )
            }
        }
    }

    fun close() = recognizer.close()
}
