package com.renvavex.app.ui.components

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.renvavex.app.R

/**
 * 任务行中复用的 Compose 片段。
 */
internal object ComposableSingletonsTaskRowKt {
  /**
   * 删除按钮的图标。
   */
  internal val deleteIcon: @Composable () -> Unit = {
      Icon(painterResource(R.drawable.ic_delete),
          contentDescription = stringResource(R.string.cd_delete_task), tint =
          MaterialTheme.colorScheme.onSurfaceVariant)
  }
}
