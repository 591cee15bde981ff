package com.renvavex.app.ui.importing

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.MutableState
import com.renvavex.app.importing.CourseImportViewModel
import com.renvavex.app.ocr.MlKitChineseTextRecognizer
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs decode → preview → on-device OCR for a picked image and reports the result to [viewModel].
 * Decoding and recognition run on [Dispatchers.IO]; cancellation is propagated, not swallowed.
 * Only the recognized line count is logged.
 */
internal suspend fun importPickedImage(
    viewModel: CourseImportViewModel,
    context: Context,
    uri: Uri,
    preview: MutableState<Bitmap?>,
    engine: MlKitChineseTextRecognizer
) {
    val bitmap = withContext(Dispatchers.IO) {
        // Any decode exception becomes null, so an unreadable image is reported as invalid rather
        // than crashing.
        runCatching { decodeSampledBitmap(context, uri) }.getOrNull()
    }
    if (bitmap == null) {
        viewModel.onImageInvalid()
        return
    }
    // The preview is set before OCR, so the image shows while recognition runs.
    preview.value = bitmap
    try {
        val lines = withContext(Dispatchers.IO) { engine.recognize(bitmap) }
        // Only the count is logged; the recognized text never is.
        Log.d("CourseImport", "OCR lines=${lines.size}")
        viewModel.onLinesRecognized(lines)
    } catch (cancelled: CancellationException) {
        // Rethrown so a cancelled import is not reported as a recognition failure.
        throw cancelled
    } catch (e: Exception) {
        viewModel.onRecognitionFailed()
    }
}
