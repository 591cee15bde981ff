/*
 * Provides a shared empty RowScope slot that serves as the default actions.
 */
package com.renvavex.app.ui.design

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object ComposableSingletonsGlassComponentsKt {
  internal val emptyActions: @Composable RowScope.() -> Unit = {
      // 默认空内容。
  }
}
