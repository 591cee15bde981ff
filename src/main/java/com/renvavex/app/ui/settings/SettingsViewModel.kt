/*
 * Wraps SettingsRepository: its settings flow becomes a StateFlow, and each setter launches a
 * viewModelScope coroutine to persist one field. Callers are not told when a write finishes; new
 * values appear only when the repository flow re-emits.
 */
package com.renvavex.app.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.renvavex.app.LocaleController
import com.renvavex.app.data.settings.AppLanguage
import com.renvavex.app.data.settings.AppSettings
import com.renvavex.app.data.settings.SettingsRepository
import com.renvavex.app.data.settings.ThemeMode
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Exposes the observed [AppSettings] and persists changes. Changing the
 * language also applies it through [LocaleController].
 */
class SettingsViewModel(private val repository: SettingsRepository) : ViewModel() {

    /**
     * Null means no value has arrived yet; WhileSubscribed(5000) keeps collecting five seconds
     * after the last subscriber leaves.
     */
    val settings: StateFlow<AppSettings?> = repository.settings
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    fun setLanguage(language: AppLanguage) {
        viewModelScope.launch {
            // Saving precedes applying, so if the save throws, the locale is not switched.
            repository.setLanguage(language.tag)
            LocaleController.apply(language.tag)
        }
    }

    fun setThemeMode(mode: ThemeMode) {
        viewModelScope.launch { repository.setThemeMode(mode) }
    }

    fun setGlassIntensity(percent: Int) {
        viewModelScope.launch { repository.setGlassIntensity(percent) }
    }

    fun setReduceMotion(enabled: Boolean) {
        viewModelScope.launch { repository.setReduceMotion(enabled) }
    }

    companion object {
        /**
         * Needed because the constructor takes a repository argument.
         */
        fun factory(repository: SettingsRepository): ViewModelProvider.Factory = viewModelFactory {
            initializer { SettingsViewModel(repository) }
        }
    }
}
