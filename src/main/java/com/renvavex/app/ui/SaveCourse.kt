/*
 * Exposes ScheduleViewModel.save as a suspend callback returning its Boolean unchanged, so callers
 * must invoke it from a coroutine.
 */
package com.renvavex.app.ui

import com.renvavex.app.data.CourseEntity
import com.renvavex.app.ui.schedule.ScheduleViewModel

/** 儲存課程的 lambda */
class SaveCourse(private val viewModel: ScheduleViewModel) : suspend (CourseEntity) -> Boolean {
    override suspend fun invoke(course: CourseEntity): Boolean {
        return viewModel.save(course)
    }
}
