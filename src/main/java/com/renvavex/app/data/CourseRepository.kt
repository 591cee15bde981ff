package com.renvavex.app.data

import kotlinx.coroutines.flow.Flow

class CourseRepository(private val courseDao: CourseDao) {
    val courses: Flow<List<CourseEntity>> = courseDao.observeAll()

    suspend fun add(course: CourseEntity) {
        courseDao.insert(course)
    }

    suspend fun addAll(courses: List<CourseEntity>) {
        courseDao.insertAll(courses)
    }

    suspend fun update(course: CourseEntity) {
        courseDao.update(course)
    }

    suspend fun delete(course: CourseEntity) {
        courseDao.delete(course)
    }
}
