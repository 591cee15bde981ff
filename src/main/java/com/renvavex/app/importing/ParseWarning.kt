package com.renvavex.app.importing

/** Diagnostics raised while parsing a timetable. */
enum class ParseWarning {
    /** OCR produced no text at all. */
    EMPTY_TEXT,

    /**
     * Only EMPTY_TEXT changes the failure message when no course parses.
     */
    NO_WEEKDAY_HEADERS,

    NO_PERIOD_LABELS,

    NO_COURSES
}
