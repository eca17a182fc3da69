/*
 * Groups icon resources in a list that callers fill through addIcon.
 */
package dralalio.launcher.icon

class IconCategory(
    name: String,
    private val iconList: MutableList<IconResource> = mutableListOf()
) {
    fun addIcon(icon: IconResource) {
        iconList.add(icon)
    }

    /**
     * Returns the backing list itself, so later additions show through.
     */
    fun getIcons(): List<IconResource> = iconList
}
