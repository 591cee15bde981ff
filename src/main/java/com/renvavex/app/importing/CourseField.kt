/*
 * Names the course fields that parsing can mark as uncertain.
 */
package com.renvavex.app.importing

/** 课程字段（用于标记哪些字段解析不够自信）。 */
enum class CourseField {
    NAME, DAY, PERIOD, WEEKS
}
