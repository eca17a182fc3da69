/*
 * Pairs an icon pack's package with a resource id and its entry name.
 */
package dralalio.launcher.icon

class IconResource(
    iconPackData: IconPackData,
    val resId: Int
) {
    val packageName = iconPackData.packageName
    val entryName = try { iconPackData.resources.getResourceEntryName(resId) ?: "" } catch(e: Exception) { "" }
}
