package com.renvavex.app.importing

import com.renvavex.app.data.WeekType

/** One course read off the timetable by [ScheduleParser]; [unconfirmedFields] marks guesses. */
data class ParsedCourse(
    val name: String,
    val dayOfWeek: Int?,
    val startPeriod: Int?,
    val endPeriod: Int?,
    val room: String,
    val teacher: String,
    val weekStart: Int,
    val weekEnd: Int,
    val weekType: WeekType,
    val irregularWeeks: List<Int>,
    val note: String,
    val unconfirmedFields: Set<CourseField>,
)
