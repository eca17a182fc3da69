package app.weather

import androidx.core.content.ContextCompat

/** The names the first commit uses for AndroidX's ContextCompat (colours, drawables, activities from a Context). */
typealias ActivityLauncher = ContextCompat
typealias ColorResources = ContextCompat
