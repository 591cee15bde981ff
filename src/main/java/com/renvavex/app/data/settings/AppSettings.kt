/*
 * Immutable user preference snapshot, with defaults for language, theme, glass intensity and
 * motion.
 */
package com.renvavex.app.data.settings

import com.renvavex.app.ui.design.DEFAULT_GLASS_INTENSITY

data class AppSettings(
    val languageTag: String = AppLanguage.DEFAULT.tag,
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    val glassIntensity: Int = DEFAULT_GLASS_INTENSITY,
    val reduceMotion: Boolean = false,
) {
    /**
     * This is recomputed from languageTag on every read, so an unknown stored tag reads as
     * AppLanguage.DEFAULT.
     */
    val language: AppLanguage
        get() = AppLanguage.fromTag(languageTag)
}
