/*
 * Converts epoch milliseconds to and from LocalDate at a fixed UTC offset, and formats dates in a
 * locale derived from the system default.
 */
package com.renvavex.app.ui

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/**
 * 毫秒與日期之間固定以 UTC 換算，避免不同時區造成日期偏移。
 */
fun Long.toLocalDateUtc(): LocalDate = Instant.ofEpochMilli(this).atZone(ZoneOffset.UTC).toLocalDate()

/**
 * Inverse of toLocalDateUtc: returns UTC midnight, so millis 0 and 86_399_999 both map back to
 * millis 0.
 */
fun LocalDate.toUtcMillis(): Long = atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()

private val SUPPORTED_LANGUAGES = setOf(
    "zh", "en", "ja", "ko", "es", "fr", "de", "pt", "it", "ru", "ar", "id", "vi", "th"
)

private val SIMPLIFIED_REGIONS = setOf("CN", "SG", "MY")

/**
 * The default locale is read on every call, so a changed system language applies to the next
 * format.
 */
private fun getDisplayLocale(): Locale {
    val system = Locale.getDefault()
    // For example, zh-TW gets Traditional Chinese, fr-CA stays fr-CA, and unsupported nl falls
    // back to Traditional Chinese.
    return when {
        system.language == "zh" && system.country in SIMPLIFIED_REGIONS -> Locale.SIMPLIFIED_CHINESE
        system.language == "zh" -> Locale.TRADITIONAL_CHINESE
        system.language in SUPPORTED_LANGUAGES -> system
        else -> Locale.TRADITIONAL_CHINESE
    }
}

fun formatFullDate(date: LocalDate): String =
    date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(getDisplayLocale()))

fun formatMediumDate(date: LocalDate): String =
    date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(getDisplayLocale()))
