package app.weather

/** What the FAB shows: [icon], on the accent colour when [isAccent]. */
data class FabIconState(val icon: TintedDrawable, val isAccent: Boolean)
