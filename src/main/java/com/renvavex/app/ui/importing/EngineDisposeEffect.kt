package com.renvavex.app.ui.importing

import androidx.compose.runtime.DisposableEffectResult
import com.renvavex.app.ocr.MlKitChineseTextRecognizer

/**
 * Closes [engine] when the containing Composable leaves composition.
 */
class EngineDisposeEffect(private val engine: MlKitChineseTextRecognizer) : DisposableEffectResult {
    /**
     * Runs when composition is left or the effect's keys change.
     */
    override fun dispose() = engine.close()
}
