/*
 * Pairs a library name with its license and an optional note resource.
 */
package com.renvavex.app.ui.settings

data class LicenseEntry(val name: String, val license: String, val noteRes: Int? = null)
