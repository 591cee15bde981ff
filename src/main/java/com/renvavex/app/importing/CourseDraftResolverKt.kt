/*
 * Decides whether a draft repeats or clashes with stored courses or with courses already pending
 * in the same batch. Both sides are expanded into concrete week-number sets, so an odd-week course
 * and an every-week course clash only on the weeks they share. resolveDraft checks for duplicates
 * first and for conflicts second, then returns a copy with the resolution set.
 */
@file:JvmName("CourseDraftResolverKt")

package com.renvavex.app.importing

import com.renvavex.app.data.CourseEntity
import com.renvavex.app.data.WeekType

/**
 * [CourseDraft] 与已有/已预判课程的重复、冲突判定。
 *
 * 这里操作的是**已展开**到实际周号集合的有效周（若草稿勾了不规则周，则以不规则周为准），
 * 以正确识别“单周课 vs 全周课”在重叠周上的冲突。
 */

/** 有效周集合：有不规则周时以其为准，否则按起止周与单双周展开。 */
fun effectiveWeeks(weeks: List<Int>, weekStart: Int, weekEnd: Int, type: WeekType): Set<Int> =
    if (weeks.isNotEmpty()) {
        // A non-empty irregular list wins, and the start week, end week and type are ignored.
        // Without it, weeks 1..6 with ODD give {1, 3, 5}, and a start week above the end week
        // gives an empty set.
        weeks.toSet()
    } else {
        (weekStart..weekEnd).filter {
            when (type) {
                WeekType.ALL -> true
                WeekType.ODD -> it % 2 == 1
                WeekType.EVEN -> it % 2 == 0
            }
        }.toSet()
    }

/** 已入库课程的有效周集合（存储的周号为逗号分隔，忽略无效与非正数项）。 */
fun CourseEntity.effectiveWeeks(): Set<Int> {
    // For example, "3, x,0,5" yields [3, 5]. An empty stored string yields no entries, so the week
    // range is expanded instead.
    val irregular = weeks.split(',')
        .mapNotNull { it.trim().toIntOrNull() }
        .filter { it > 0 }
    return effectiveWeeks(irregular, weekStart, weekEnd, WeekType.fromStored(weekType))
}

private fun CourseDraft.weekSet(): Set<Int> =
    effectiveWeeks(weeks, weekStart, weekEnd, weekType)

private fun CourseDraft.periodsOverlap(existing: CourseEntity): Boolean {
    val s = startPeriod ?: return false
    val e = endPeriod ?: s
    // Period ranges are inclusive at both ends, so draft periods 3–4 and stored periods 4–6
    // overlap at period 4. A missing end period counts as a single period.
    return s <= existing.endPeriod && existing.startPeriod <= e
}

/** [draft] 与 [existing] 是否“实质上是同一门课”（用于去重）。 */
fun isExactDuplicate(draft: CourseDraft, existing: CourseEntity): Boolean {
    if (!draft.isComplete) return false
    // Name and room are compared trimmed and case-insensitively. Teacher and note are not
    // compared.
    return draft.name.trim().equals(existing.name.trim(), ignoreCase = true) &&
        draft.dayOfWeek == existing.dayOfWeek &&
        draft.startPeriod == existing.startPeriod &&
        (draft.endPeriod ?: draft.startPeriod) == existing.endPeriod &&
        draft.room.trim().equals(existing.room.trim(), ignoreCase = true) &&
        draft.weekSet() == existing.effectiveWeeks()
}

/** [draft] 与 [existing] 是否在时间上冲突（同星期+节次重叠+周次重叠，但不是同一门课）。 */
fun hasTimeConflict(draft: CourseDraft, existing: CourseEntity): Boolean {
    if (!draft.isComplete) return false
    if (draft.dayOfWeek != existing.dayOfWeek) return false
    if (!draft.periodsOverlap(existing)) return false
    // ODD and EVEN courses over weeks 1..16 share no week, so they never conflict.
    if (draft.weekSet().intersect(existing.effectiveWeeks()).isEmpty()) return false
    // 完全相同视为重复，而非冲突；冲突是“第二门不同课占同一时段”。
    return !isExactDuplicate(draft, existing)
}

/** 把 [draft] 与已有课 [existingCourses] 及批内课 [pendingInBatch] 比对，给出解析阶段 resolution。 */
fun resolveDraft(
    draft: CourseDraft,
    existingCourses: List<CourseEntity>,
    pendingInBatch: List<CourseEntity>,
): CourseDraft {
    val everything = existingCourses + pendingInBatch
    return when {
        // Duplicates are checked first, so a draft that duplicates one course and overlaps another
        // becomes DUPLICATE.
        everything.any { isExactDuplicate(draft, it) } ->
            draft.copy(resolution = DraftResolution.DUPLICATE, keepOnConflict = false)
        // The draft's existing keepOnConflict choice is kept; every other outcome resets it to
        // false.
        everything.any { hasTimeConflict(draft, it) } ->
            draft.copy(resolution = DraftResolution.CONFLICT)
        else ->
            draft.copy(resolution = DraftResolution.NEW, keepOnConflict = false)
    }
}
