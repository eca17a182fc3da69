package dralalio.launcher.icon

/**
 * A single shared icon source whose label is the fixed name ~none~.
 */
object NoneIconSource : IconSource() {
    private const val NONE_NAME = "~none~"

    override val label = NONE_NAME
}
