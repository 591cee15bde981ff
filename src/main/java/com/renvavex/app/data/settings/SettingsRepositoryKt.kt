/*
 * Exposes the app's settings DataStore on Context and turns stored Preferences into AppSettings,
 * which SettingsRepository applies to every emission of its settings flow.
 */
@file:JvmName("SettingsRepositoryKt")

package com.renvavex.app.data.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import com.renvavex.app.ui.design.DEFAULT_GLASS_INTENSITY

/** Preferences DataStore file holding the app settings. */
internal val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "renvavex_settings")

/**
 * Missing keys fall back to defaults. Glass intensity is clamped again on read, so a stored 150
 * becomes 100. An unknown theme name becomes SYSTEM.
 */
internal fun Preferences.toAppSettings(): AppSettings = AppSettings(
    languageTag = get(SettingsRepository.KEY_LANGUAGE) ?: AppLanguage.DEFAULT.tag,
    themeMode = ThemeMode.fromStored(get(SettingsRepository.KEY_THEME_MODE)),
    glassIntensity = (get(SettingsRepository.KEY_GLASS_INTENSITY) ?: DEFAULT_GLASS_INTENSITY)
        .coerceIn(0, 100),
    reduceMotion = get(SettingsRepository.KEY_REDUCE_MOTION) ?: false,
)
