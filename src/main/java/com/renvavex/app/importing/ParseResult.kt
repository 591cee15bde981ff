package com.renvavex.app.importing

/** Result of parsing recognized schedule text. */
data class ParseResult(
    val courses: List<ParsedCourse>,
    val warnings: Set<ParseWarning>
)
