package com.renvavex.app.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [TaskEntity::class, CourseEntity::class, FocusSessionEntity::class],
    version = 1,
    exportSchema = false,
)
abstract class RenvaVexDatabase : RoomDatabase() {
    abstract fun taskDao(): TaskDao
    abstract fun courseDao(): CourseDao
    abstract fun focusSessionDao(): FocusSessionDao

    companion object {
        fun create(context: Context): RenvaVexDatabase =
            Room.databaseBuilder(context, RenvaVexDatabase::class.java, "renvavex.db").build()
    }
}
