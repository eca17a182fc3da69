package dralalio.launcher.icon

object NoneIconSource : IconSource(null) {
    private const val NONE_NAME = "~none~"

    override val label = NONE_NAME
}
