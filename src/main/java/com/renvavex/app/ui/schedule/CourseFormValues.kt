/*
 * Holds a course form's field values as one immutable value, with defaults for a blank form;
 * fields change through the generated copy().
 */
package com.renvavex.app.ui.schedule

import com.renvavex.app.data.WeekType

data class CourseFormValues(
    val name: String = "",
    val dayOfWeek: Int = 1,
    val startPeriod: Int = 1,
    val endPeriod: Int = 2,
    val room: String = "",
    val teacher: String = "",
    val weekStart: Int = 1,
    val weekEnd: Int = 16,
    val weekType: WeekType = WeekType.ALL,
    val weeksText: String = "",
    val note: String = ""
)
