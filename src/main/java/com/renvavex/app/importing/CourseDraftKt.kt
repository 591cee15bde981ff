/*
 * Copies a parsed course into a new draft under the given id, using irregularWeeks as the draft's
 * week list.
 */
@file:JvmName("CourseDraftKt")

package com.renvavex.app.importing

fun ParsedCourse.toDraft(id: Long): CourseDraft = CourseDraft(
    id = id,
    name = name,
    dayOfWeek = dayOfWeek,
    startPeriod = startPeriod,
    endPeriod = endPeriod,
    room = room,
    teacher = teacher,
    weekStart = weekStart,
    weekEnd = weekEnd,
    weekType = weekType,
    weeks = irregularWeeks,
    note = note,
    unconfirmed = unconfirmedFields,
)
