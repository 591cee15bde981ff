/*
 * Languages the user can choose, each with a locale tag and native-script name, which are looked
 * up by tag with a fixed fallback.
 */
package com.renvavex.app.data.settings

import androidx.annotation.StringRes
import com.renvavex.app.R

/**
 * The supported application languages.
 */
enum class AppLanguage(
    val tag: String,
    val endonym: String,
    @param:StringRes val labelRes: Int? = null,
    val isComplete: Boolean = true,
) {
    /**
     * SYSTEM has no endonym, so it is the only entry that names a string resource for its label.
     */
    SYSTEM(tag = "", endonym = "", labelRes = R.string.settings_language_system),
    TRADITIONAL_CHINESE(tag = "zh-TW", endonym = "繁體中文"),
    SIMPLIFIED_CHINESE(tag = "zh-CN", endonym = "简体中文"),
    ENGLISH(tag = "en", endonym = "English"),
    JAPANESE(tag = "ja", endonym = "日本語"),
    KOREAN(tag = "ko", endonym = "한국어"),
    SPANISH(tag = "es", endonym = "Español"),
    FRENCH(tag = "fr", endonym = "Français"),
    GERMAN(tag = "de", endonym = "Deutsch"),
    PORTUGUESE(tag = "pt", endonym = "Português"),
    ITALIAN(tag = "it", endonym = "Italiano"),
    RUSSIAN(tag = "ru", endonym = "Русский"),
    ARABIC(tag = "ar", endonym = "العربية"),
    INDONESIAN(tag = "id", endonym = "Bahasa Indonesia"),
    VIETNAMESE(tag = "vi", endonym = "Tiếng Việt"),
    THAI(tag = "th", endonym = "ไทย");

    companion object {
        /**
         * The fallback is used when a tag is missing or unknown; AppSettings also uses its tag,
         * zh-CN, as the default languageTag.
         */
        val DEFAULT = SIMPLIFIED_CHINESE

        /**
         * Only an exact, case-sensitive tag match selects an entry, so "zh-cn", null or "xx" all
         * resolve to SIMPLIFIED_CHINESE, not SYSTEM.
         */
        fun fromTag(tag: String?): AppLanguage =
            entries.firstOrNull { it.tag == tag } ?: DEFAULT
    }
}
