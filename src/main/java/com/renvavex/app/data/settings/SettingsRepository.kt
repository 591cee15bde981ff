package com.renvavex.app.data.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * Reads and writes [AppSettings] through a Preferences DataStore ([settingsDataStore]).
 *
 * Every setter performs a single [edit] transaction. A failure while reading falls back to defaults
 * rather than propagating to the collector.
 */
class SettingsRepository(
    private val dataStore: DataStore<Preferences>,
) {

    /**
     * A read failure yields all-default settings once and then ends the flow; errors thrown in the
     * map below are not caught.
     */
    val settings: Flow<AppSettings> = dataStore.data
        .catch { emit(emptyPreferences()) }
        .map { it.toAppSettings() }

    suspend fun setLanguage(tag: String) {
        dataStore.edit { it[KEY_LANGUAGE] = tag }
    }

    suspend fun setThemeMode(mode: ThemeMode) {
        // Stored by enum name, so renaming a constant makes saved choices read back as SYSTEM.
        dataStore.edit { it[KEY_THEME_MODE] = mode.name }
    }

    suspend fun setGlassIntensity(percent: Int) {
        // Clamped on write as well as on read, e.g. 150 stores 100 and -5 stores 0.
        dataStore.edit { it[KEY_GLASS_INTENSITY] = percent.coerceIn(0, 100) }
    }

    suspend fun setReduceMotion(enabled: Boolean) {
        dataStore.edit { it[KEY_REDUCE_MOTION] = enabled }
    }

    companion object {
        /**
         * These names identify stored values; renaming a key orphans what was saved under it.
         */
        internal val KEY_LANGUAGE = stringPreferencesKey("language")
        internal val KEY_THEME_MODE = stringPreferencesKey("theme_mode")
        internal val KEY_GLASS_INTENSITY = intPreferencesKey("glass_intensity")
        internal val KEY_REDUCE_MOTION = booleanPreferencesKey("reduce_motion")

        /** Builds a repository backed by the app's settings DataStore. */
        fun create(context: Context): SettingsRepository =
            SettingsRepository(context.settingsDataStore)
    }
}
