package com.renvavex.app.data.settings

/**
 * The user's appearance choice.
 */
enum class ThemeMode {
    /**
     * Matching is case-sensitive, so a stored "dark" reads back as SYSTEM.
     */
    SYSTEM,
    LIGHT,
    DARK;

    companion object {
        /** Parses a stored name back, falling back to [SYSTEM] for unknown or null values. */
        fun fromStored(value: String?): ThemeMode =
            entries.firstOrNull { it.name == value } ?: SYSTEM
    }
}
