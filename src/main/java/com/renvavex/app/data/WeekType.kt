/*
 * Week-parity selector that is restored from its stored enum name.
 */
package com.renvavex.app.data

enum class WeekType {
    ALL,
    ODD,
    EVEN;

    companion object {
        /**
         * Any string that is not an exact name decodes to ALL instead of throwing.
         */
        fun fromStored(value: String): WeekType = entries.firstOrNull { it.name == value } ?: ALL
    }
}
