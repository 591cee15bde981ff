/*
 * Pass-through layer over TaskDao, where tasks streams the DAO's sorted list and add discards the
 * returned row id.
 */
package com.renvavex.app.data

import kotlinx.coroutines.flow.Flow

class TaskRepository(private val taskDao: TaskDao) {
    val tasks: Flow<List<TaskEntity>> = taskDao.observeAll()

    suspend fun add(task: TaskEntity) {
        taskDao.insert(task)
    }

    suspend fun update(task: TaskEntity) {
        taskDao.update(task)
    }

    suspend fun delete(task: TaskEntity) {
        taskDao.delete(task)
    }
}
