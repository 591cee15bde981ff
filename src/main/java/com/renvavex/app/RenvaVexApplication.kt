package com.renvavex.app

import android.app.Application
import com.renvavex.app.data.CourseRepository
import com.renvavex.app.data.FocusSessionRepository
import com.renvavex.app.data.RenvaVexDatabase
import com.renvavex.app.data.TaskRepository
import com.renvavex.app.data.settings.SettingsRepository

/**
 * Owns the database and the repositories that the view-model factories in RenvaVexApp read.
 */
class RenvaVexApplication : Application() {
    private val database by lazy { RenvaVexDatabase.create(this) }
    val taskRepository by lazy { TaskRepository(database.taskDao()) }
    val courseRepository by lazy { CourseRepository(database.courseDao()) }
    val focusSessionRepository by lazy { FocusSessionRepository(database.focusSessionDao()) }
    val settingsRepository by lazy { SettingsRepository.create(this) }
}
