package com.renvavex.app.ui.design

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

/**
 * Shared no-op lambdas that serve as default empty slot content.
 */
internal object ComposableSingletonsAppBackgroundKt {
  internal val lambda1707714804: @Composable BoxScope.() -> Unit = {
      // 默认空内容。
  }

  internal val lambda369732981: @Composable BoxScope.() -> Unit = {
      // 默认空内容。
  }
}
