/*
 * Maps weekday numbers to string resource IDs for full and short labels, and builds a course's
 * week summary text. The week helper must run inside composition because it resolves its strings
 * there.
 */
package com.renvavex.app.ui.components

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.renvavex.app.R
import com.renvavex.app.data.WeekType

/** 将星期几（1 表示周一，其余值视为周日）转换为文本标签。 */
@StringRes
fun dayLabelRes(dayOfWeek: Int): Int {
  // Only 1 through 6 match explicit days, so 7, 0 and any other value fall through to Sunday.
  return when (dayOfWeek) {
    1 -> R.string.weekday_monday
    2 -> R.string.weekday_tuesday
    3 -> R.string.weekday_wednesday
    4 -> R.string.weekday_thursday
    5 -> R.string.weekday_friday
    6 -> R.string.weekday_saturday
    else -> R.string.weekday_sunday
  }
}

/** 将星期几（1 表示周一，其余值视为周日）转换为短文本标签（用于空间受限的场景）。 */
@StringRes
fun shortDayLabelRes(dayOfWeek: Int): Int {
  return when (dayOfWeek) {
    1 -> R.string.weekday_monday_short
    2 -> R.string.weekday_tuesday_short
    3 -> R.string.weekday_wednesday_short
    4 -> R.string.weekday_thursday_short
    5 -> R.string.weekday_friday_short
    6 -> R.string.weekday_saturday_short
    else -> R.string.weekday_sunday_short
  }
}

/** 将周次范围与周类型组合为可读标签。 */
@Composable
fun weeksLabel(weekStart: Int, weekEnd: Int, weekType: WeekType, weeks: List<Int>): String {
  // An explicit week list takes priority over the range and the week type. For example, [5, 1, 3]
  // becomes "1、3、5", and duplicates are kept.
  if (weeks.isNotEmpty()) {
    return stringResource(R.string.course_summary_irregular, weeks.sorted().joinToString("、"))
  }
  return when (weekType) {
    WeekType.ALL -> stringResource(R.string.course_summary_range, weekStart, weekEnd)
    WeekType.ODD -> stringResource(R.string.course_summary_range_odd, weekStart, weekEnd)
    WeekType.EVEN -> stringResource(R.string.course_summary_range_even, weekStart, weekEnd)
  }
}
