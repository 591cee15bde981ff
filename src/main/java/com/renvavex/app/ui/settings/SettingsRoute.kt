package com.renvavex.app.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.renvavex.app.R
import com.renvavex.app.data.settings.AppLanguage
import com.renvavex.app.data.settings.ThemeMode
import com.renvavex.app.ui.design.AppBackground
import com.renvavex.app.ui.design.GlassButton
import com.renvavex.app.ui.design.GlassCard
import com.renvavex.app.ui.design.GlassIntensity
import com.renvavex.app.ui.design.GlassToolbar

/** The about pages, each shown in its own dialog. */
private enum class AboutPage(val titleRes: Int) {
    TECHNOLOGIES(R.string.settings_about_tech),
    PRIVACY(R.string.settings_about_privacy),
    LICENSES(R.string.settings_about_licenses),
    THANKS(R.string.settings_about_thanks),
}

/**
 * The full-screen settings overlay: appearance, language and about. Every change goes straight to
 * [viewModel]; only which dialog is open is kept here.
 */
@Composable
fun SettingsRoute(
    viewModel: SettingsViewModel,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    val settings by viewModel.settings.collectAsStateWithLifecycle()
    var languageDialogOpen by rememberSaveable { mutableStateOf(false) }
    var aboutPage by rememberSaveable { mutableStateOf<AboutPage?>(null) }
    val context = LocalContext.current
    val versionName = remember(context) {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    }

    AppBackground(
        modifier = modifier.fillMaxSize(),
        content = {
            val systemBars = WindowInsets.systemBars.asPaddingValues()
            val current = settings
            if (current == null) {
                // Not loaded yet: the toolbar stays usable above the spinner.
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(
                            start = 20.dp,
                            top = systemBars.calculateTopPadding() + 84.dp,
                            end = 20.dp,
                            bottom = systemBars.calculateBottomPadding() + 24.dp
                        ),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    SectionTitle(stringResource(R.string.settings_section_appearance))
                    GlassCard(modifier = Modifier.fillMaxWidth()) {
                        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            Text(
                                text = stringResource(R.string.settings_theme_mode),
                                style = MaterialTheme.typography.titleSmall
                            )
                            ChoiceRow {
                                ThemeMode.entries.forEach { mode ->
                                    GlassButton(
                                        onClick = { viewModel.setThemeMode(mode) },
                                        text = stringResource(mode.labelRes()),
                                        selected = current.themeMode == mode
                                    )
                                }
                            }
                            Text(
                                text = stringResource(R.string.settings_glass_intensity),
                                style = MaterialTheme.typography.titleSmall
                            )
                            // A stored value between the levels marks the nearest one.
                            val currentLevel = GlassIntensity.nearest(current.glassIntensity)
                            ChoiceRow {
                                GlassIntensity.entries.forEach { level ->
                                    val label = stringResource(level.labelRes())
                                    val percent = stringResource(R.string.settings_glass_percent, level.percent)
                                    GlassButton(
                                        onClick = { viewModel.setGlassIntensity(level.percent) },
                                        text = "$label $percent",
                                        selected = currentLevel == level
                                    )
                                }
                            }
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Column(modifier = Modifier.weight(1f).padding(end = 12.dp)) {
                                    Text(
                                        text = stringResource(R.string.settings_reduce_motion),
                                        style = MaterialTheme.typography.titleSmall
                                    )
                                    Text(
                                        text = stringResource(R.string.settings_reduce_motion_summary),
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant
                                    )
                                }
                                Switch(
                                    checked = current.reduceMotion,
                                    onCheckedChange = { viewModel.setReduceMotion(it) }
                                )
                            }
                        }
                    }

                    SectionTitle(stringResource(R.string.settings_section_language))
                    GlassCard(modifier = Modifier.fillMaxWidth(), contentPadding = RowCardPadding) {
                        ChevronRow(
                            text = stringResource(
                                R.string.settings_language_current,
                                current.language.displayName()
                            ),
                            onClick = { languageDialogOpen = true }
                        )
                    }

                    SectionTitle(stringResource(R.string.settings_section_about))
                    GlassCard(modifier = Modifier.fillMaxWidth(), contentPadding = RowCardPadding) {
                        Text(
                            text = stringResource(R.string.settings_about_intro),
                            modifier = Modifier.padding(vertical = 12.dp),
                            style = MaterialTheme.typography.bodyMedium
                        )
                        ValueRow(stringResource(R.string.settings_about_version), versionName)
                        ValueRow(
                            stringResource(R.string.settings_about_developer),
                            stringResource(R.string.settings_about_developer_value)
                        )
                        AboutPage.entries.forEach { page ->
                            ChevronRow(
                                text = stringResource(page.titleRes),
                                onClick = { aboutPage = page }
                            )
                        }
                    }
                }
            }
        },
        overlay = {
            GlassToolbar(
                title = stringResource(R.string.settings_title),
                modifier = Modifier.align(Alignment.TopCenter),
                navigationIconRes = R.drawable.ic_arrow_back,
                navigationContentDescription = stringResource(R.string.action_back),
                onNavigationClick = onBack
            )
        }
    )

    val current = settings
    if (languageDialogOpen && current != null) {
        LanguageDialog(
            selected = current.language,
            onPick = {
                viewModel.setLanguage(it)
                languageDialogOpen = false
            },
            onDismiss = { languageDialogOpen = false }
        )
    }
    aboutPage?.let { page ->
        AboutDialog(page = page, onClose = { aboutPage = null })
    }
}

/** Rows in a card carry their own vertical padding, so the card adds only a little. */
private val RowCardPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp)

private fun ThemeMode.labelRes(): Int = when (this) {
    ThemeMode.SYSTEM -> R.string.settings_theme_system
    ThemeMode.LIGHT -> R.string.settings_theme_light
    ThemeMode.DARK -> R.string.settings_theme_dark
}

private fun GlassIntensity.labelRes(): Int = when (this) {
    GlassIntensity.LOW -> R.string.settings_glass_low
    GlassIntensity.MEDIUM -> R.string.settings_glass_medium
    GlassIntensity.HIGH -> R.string.settings_glass_high
}

/** SYSTEM has a localized label; every other language is shown by its own name. */
@Composable
private fun AppLanguage.displayName(): String = labelRes?.let { stringResource(it) } ?: endonym

@Composable
private fun SectionTitle(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(start = 4.dp, top = 8.dp),
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

/** Wraps onto a second line when the buttons do not fit side by side. */
@Composable
private fun ChoiceRow(content: @Composable () -> Unit) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        content()
    }
}

@Composable
private fun ChevronRow(text: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = text, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        Icon(
            painter = painterResource(R.drawable.ic_chevron_right),
            contentDescription = stringResource(R.string.settings_cd_chevron),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

@Composable
private fun ValueRow(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        Text(
            text = value,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/** Lists every language; picking one applies it at once, there is no separate confirm. */
@Composable
private fun LanguageDialog(
    selected: AppLanguage,
    onPick: (AppLanguage) -> Unit,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(text = stringResource(R.string.action_cancel)) }
        },
        title = { Text(text = stringResource(R.string.settings_language_dialog_title)) },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                AppLanguage.entries.forEach { language ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .selectable(
                                selected = language == selected,
                                role = Role.RadioButton,
                                onClick = { onPick(language) }
                            )
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The row handles the click, so the radio button itself takes none.
                        RadioButton(selected = language == selected, onClick = null)
                        Column(modifier = Modifier.padding(start = 12.dp)) {
                            Text(text = language.displayName(), style = MaterialTheme.typography.bodyLarge)
                            if (!language.isComplete) {
                                Text(
                                    text = stringResource(R.string.settings_language_unavailable),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                        }
                    }
                }
            }
        }
    )
}

@Composable
private fun AboutDialog(page: AboutPage, onClose: () -> Unit) {
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = {
            TextButton(onClick = onClose) { Text(text = stringResource(R.string.settings_about_close)) }
        },
        title = { Text(text = stringResource(page.titleRes)) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                when (page) {
                    AboutPage.TECHNOLOGIES -> technologies.forEach { Text(text = stringResource(it)) }
                    AboutPage.PRIVACY -> privacySections.forEach { (title, body) ->
                        TitledText(stringResource(title), stringResource(body))
                    }
                    AboutPage.LICENSES -> {
                        Text(text = stringResource(R.string.licenses_intro))
                        openSourceLicenses.forEach { entry ->
                            Column {
                                Text(text = entry.name, style = MaterialTheme.typography.titleSmall)
                                Text(text = entry.license, style = MaterialTheme.typography.bodyMedium)
                                entry.noteRes?.let {
                                    Text(
                                        text = stringResource(it),
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant
                                    )
                                }
                            }
                        }
                    }
                    AboutPage.THANKS -> {
                        Text(text = stringResource(R.string.thanks_intro))
                        TitledText(
                            stringResource(R.string.thanks_oss_title),
                            stringResource(R.string.thanks_oss_body)
                        )
                        TitledText(
                            stringResource(R.string.thanks_ai_title),
                            stringResource(R.string.thanks_ai_body)
                        )
                    }
                }
            }
        }
    )
}

@Composable
private fun TitledText(title: String, body: String) {
    Column {
        Text(text = title, style = MaterialTheme.typography.titleSmall)
        Text(text = body, style = MaterialTheme.typography.bodyMedium)
    }
}
