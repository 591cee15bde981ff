/*
 * Keeps shared do-nothing BoxScope slots that serve as the default content and overlay.
 */
package com.renvavex.app.ui.design

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

internal object ComposableSingletonsAppBackgroundKt {
  internal val emptyContent: @Composable BoxScope.() -> Unit = {
      // 默认空内容。
  }

  internal val emptyOverlay: @Composable BoxScope.() -> Unit = {
      // 默认空内容。
  }
}
