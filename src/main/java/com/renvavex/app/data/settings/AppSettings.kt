package com.renvavex.app.data.settings

data class AppSettings(
    val languageTag: String = AppLanguage.DEFAULT.tag,
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    val glassIntensity: Int = 65,
    val reduceMotion: Boolean = false,
) {
    /**
     * Recomputed on each read; unrecognised tags resolve to AppLanguage.DEFAULT, not SYSTEM.
     */
    val language: AppLanguage
        get() = AppLanguage.fromTag(languageTag)
}
