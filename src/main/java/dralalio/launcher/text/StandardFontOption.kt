package dralalio.launcher.text

data class StandardFontOption(val fontType: Int) : FontOption()

/** The name the font chooser also uses for [StandardFontOption]. */
typealias FontTypeOption = StandardFontOption
