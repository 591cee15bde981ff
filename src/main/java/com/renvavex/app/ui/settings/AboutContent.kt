/*
 * Defines fixed, read-only content as top-level lists: third-party libraries with license names
 * and optional note resources, string resource IDs naming technologies, and privacy sections as
 * title/body resource ID pairs. Only the test libraries and ML Kit entries carry notes; every
 * other entry leaves noteRes null.
 */
package com.renvavex.app.ui.settings

import com.renvavex.app.R

/**
 * Static About / Open Source / Privacy content.
 */

val openSourceLicenses: List<LicenseEntry> = listOf(
    LicenseEntry("Kotlin", "Apache License 2.0"),
    LicenseEntry("Kotlin Coroutines", "Apache License 2.0"),
    LicenseEntry("Jetpack Compose", "Apache License 2.0"),
    LicenseEntry("Material 3 for Compose", "Apache License 2.0"),
    LicenseEntry("AndroidX Core / Activity / Lifecycle", "Apache License 2.0"),
    LicenseEntry("AndroidX Room", "Apache License 2.0"),
    LicenseEntry("AndroidX DataStore", "Apache License 2.0"),
    LicenseEntry("AndroidX AppCompat", "Apache License 2.0"),
    LicenseEntry("JUnit 4", "Eclipse Public License 1.0", R.string.license_note_test),
    LicenseEntry("AndroidX Test / Espresso", "Apache License 2.0", R.string.license_note_test),
    LicenseEntry(
        "Google ML Kit Text Recognition v2",
        "Google ML Kit Terms of Service",
        R.string.license_note_mlkit
    ),
)

/**
 * Holds resource IDs rather than text, so each label is resolved against whatever locale is active
 * when read.
 */
val technologies: List<Int> = listOf(
    R.string.tech_kotlin,
    R.string.tech_compose,
    R.string.tech_material3,
    R.string.tech_mvvm,
    R.string.tech_room,
    R.string.tech_datastore,
    R.string.tech_coroutines,
    R.string.tech_mlkit,
)

/**
 * Each pair is a title resource ID first and its body resource ID second, six sections in all.
 */
val privacySections: List<Pair<Int, Int>> = listOf(
    R.string.privacy_storage_title to R.string.privacy_storage_body,
    R.string.privacy_image_title to R.string.privacy_image_body,
    R.string.privacy_network_title to R.string.privacy_network_body,
    R.string.privacy_backup_title to R.string.privacy_backup_body,
    R.string.privacy_delete_title to R.string.privacy_delete_body,
    R.string.privacy_mlkit_title to R.string.privacy_mlkit_body,
)
