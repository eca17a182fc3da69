package app.weather

import androidx.core.content.ContextCompat

/** Other names of AndroidX's ContextCompat (colours, drawables, activities from a Context). */
typealias ActivityLauncher = ContextCompat
typealias ColorResources = ContextCompat
