package com.renvavex.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * weekType holds a [WeekType] name; weeks holds irregular weeks as "2,4,6" (empty for none).
 */
@Entity(tableName = "courses")
data class CourseEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val dayOfWeek: Int,
    val startPeriod: Int,
    val endPeriod: Int,
    val room: String = "",
    val teacher: String = "",
    val weekStart: Int = 1,
    val weekEnd: Int = 16,
    val weekType: String = WeekType.ALL.name,
    val weeks: String = "",
    val note: String = "",
)
