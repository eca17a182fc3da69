package lib

import androidx.core.content.ContextCompat

/** The name the notification code uses for AndroidX's ContextCompat. */
typealias ColorResources = ContextCompat
