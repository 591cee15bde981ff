package com.renvavex.app

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.renvavex.app.data.settings.AppSettings
import com.renvavex.app.ui.RenvaVexApp
import com.renvavex.app.ui.theme.RenvaVexTheme

/**
 * An AppCompatActivity, because LocaleController changes the language through AppCompat.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val settingsFlow = (application as RenvaVexApplication).settingsRepository.settings
        setContent {
            val settings by settingsFlow.collectAsStateWithLifecycle(initialValue = AppSettings())
            RenvaVexTheme(settings) {
                RenvaVexApp()
            }
        }
    }
}
