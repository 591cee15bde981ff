/*
 * Holds one parsed course that is not yet stored, together with the user's import choices, and
 * turns it into a CourseEntity. isComplete needs a name, a day and a start period. willImport
 * combines selection, completeness and resolution. toEntity throws when the day or the start
 * period is missing, so callers should check isComplete first.
 */
package com.renvavex.app.importing

import com.renvavex.app.data.CourseEntity
import com.renvavex.app.data.WeekType

/**
 * 解析得到的一门未入库课程。
 * [unconfirmed] 标出解析不够自信的字段。
 */
data class CourseDraft(
    val id: Long,
    val name: String,
    val dayOfWeek: Int?,
    val startPeriod: Int?,
    val endPeriod: Int?,
    val room: String,
    val teacher: String,
    val weekStart: Int,
    val weekEnd: Int,
    val weekType: WeekType,
    val weeks: List<Int>,
    val note: String,
    val unconfirmed: Set<CourseField> = emptySet(),
    /** 是否参与导入。 */
    val selected: Boolean = true,
    /** 与已有课表冲突时是否仍要导入。 */
    val keepOnConflict: Boolean = false,
    /** 解析阶段的重复/冲突判定。 */
    val resolution: DraftResolution = DraftResolution.NEW,
) {
    /**
     * The end period is not required here because toEntity falls back to the start period when it
     * is null.
     */
    val isComplete: Boolean
        get() = name.isNotBlank() && dayOfWeek != null && startPeriod != null

    /** 该草稿最终是否会被导入（考虑 resolution / 勾选 / keepOnConflict）。 */
    val willImport: Boolean
        get() = selected && isComplete && when (resolution) {
            DraftResolution.NEW -> true
            DraftResolution.DUPLICATE -> false
            // A conflicting draft is imported only when the user has opted in through
            // keepOnConflict.
            DraftResolution.CONFLICT -> keepOnConflict
        }

    fun toEntity(): CourseEntity {
        // requireNotNull throws IllegalArgumentException when the value is null.
        val day = requireNotNull(dayOfWeek) { "dayOfWeek is required" }
        val pStart = requireNotNull(startPeriod) { "startPeriod is required" }
        // For example, a draft with weeks [5, 3, 1], start period 3 and no end period is stored as
        // weeks "1,3,5" with end period 3.
        return CourseEntity(
            name = name.trim(),
            dayOfWeek = day,
            startPeriod = pStart,
            endPeriod = endPeriod ?: pStart,
            room = room.trim(),
            teacher = teacher.trim(),
            weekStart = weekStart,
            weekEnd = weekEnd,
            weekType = weekType.name,
            weeks = weeks.sorted().joinToString(","),
            note = note.trim(),
        )
    }
}
