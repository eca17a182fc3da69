package common

import androidx.core.content.ContextCompat

/** The name the Sesame code uses for AndroidX's ContextCompat. */
typealias ColorResources = ContextCompat
