/*
 * Wraps ScheduleViewModel.delete as a (CourseEntity) -> Unit value, so deletion can be passed as a
 * plain callback.
 */
package com.renvavex.app.ui

import com.renvavex.app.data.CourseEntity
import com.renvavex.app.ui.schedule.ScheduleViewModel

/** 刪除課程的 lambda */
class DeleteCourse(private val viewModel: ScheduleViewModel) : (CourseEntity) -> Unit {
    override fun invoke(course: CourseEntity) {
        viewModel.delete(course)
    }
}
