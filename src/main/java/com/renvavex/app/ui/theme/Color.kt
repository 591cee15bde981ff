/*
 * Defines the fixed light and dark theme colors as opaque ARGB constants, grouped by role: indigo
 * primary, teal secondary, amber tertiary, background and surface variant, error, and
 * surface-container tones. Each light constant has a dark counterpart with the same role name.
 * Most roles pair a base color with an "On" color for content drawn on top of it.
 */
package com.renvavex.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each value is 0xAARRGGBB, and the leading FF gives full opacity, so 0xFF4F5BD5 is red 0x4F,
 * green 0x5B and blue 0xD5.
 */
val IndigoPrimaryLight = Color(0xFF4F5BD5)
val IndigoOnPrimaryLight = Color(0xFFFFFFFF)
val IndigoContainerLight = Color(0xFFE0E0FF)
val IndigoOnContainerLight = Color(0xFF00105C)

val TealSecondaryLight = Color(0xFF00696E)
val TealOnSecondaryLight = Color(0xFFFFFFFF)
val TealContainerLight = Color(0xFF9DF1F6)
val TealOnContainerLight = Color(0xFF002022)

val AmberTertiaryLight = Color(0xFF7A5900)
val AmberOnTertiaryLight = Color(0xFFFFFFFF)
val AmberContainerLight = Color(0xFFFFDF9B)
val AmberOnContainerLight = Color(0xFF261A00)

val BackgroundLight = Color(0xFFFBF8FF)
val OnBackgroundLight = Color(0xFF1B1B21)
val SurfaceVariantLight = Color(0xFFE3E1EC)
val OnSurfaceVariantLight = Color(0xFF46464F)
val OutlineLight = Color(0xFF767680)

val ErrorLight = Color(0xFFBA1A1A)
val OnErrorLight = Color(0xFFFFFFFF)
val ErrorContainerLight = Color(0xFFFFDAD6)
val OnErrorContainerLight = Color(0xFF410002)

/**
 * In light mode the surface container tones darken step by step, from white 0xFFFFFFFF at lowest
 * to 0xFFE3E1E9 at highest.
 */
val SurfaceContainerLowestLight = Color(0xFFFFFFFF)
val SurfaceContainerLowLight = Color(0xFFF5F2FA)
val SurfaceContainerLight = Color(0xFFEFEDF4)
val SurfaceContainerHighLight = Color(0xFFE9E7EF)
val SurfaceContainerHighestLight = Color(0xFFE3E1E9)

val IndigoPrimaryDark = Color(0xFFBBC3FF)
val IndigoOnPrimaryDark = Color(0xFF1B2A8C)
val IndigoContainerDark = Color(0xFF3742BC)
val IndigoOnContainerDark = Color(0xFFE0E0FF)

val TealSecondaryDark = Color(0xFF81D4DA)
val TealOnSecondaryDark = Color(0xFF003739)
val TealContainerDark = Color(0xFF004F53)
val TealOnContainerDark = Color(0xFF9DF1F6)

val AmberTertiaryDark = Color(0xFFF2C048)
val AmberOnTertiaryDark = Color(0xFF402D00)
val AmberContainerDark = Color(0xFF5C4300)
val AmberOnContainerDark = Color(0xFFFFDF9B)

val BackgroundDark = Color(0xFF131318)
val OnBackgroundDark = Color(0xFFE4E1E9)
val SurfaceVariantDark = Color(0xFF46464F)
val OnSurfaceVariantDark = Color(0xFFC7C5D0)
val OutlineDark = Color(0xFF90909A)

val ErrorDark = Color(0xFFFFB4AB)
val OnErrorDark = Color(0xFF690005)
val ErrorContainerDark = Color(0xFF93000A)
val OnErrorContainerDark = Color(0xFFFFDAD6)

/**
 * In dark mode the container steps run the other way, lightening from 0xFF0E0E13 at lowest up to
 * 0xFF35343A at highest.
 */
val SurfaceContainerLowestDark = Color(0xFF0E0E13)
val SurfaceContainerLowDark = Color(0xFF1B1B21)
val SurfaceContainerDark = Color(0xFF1F1F25)
val SurfaceContainerHighDark = Color(0xFF2A292F)
val SurfaceContainerHighestDark = Color(0xFF35343A)
