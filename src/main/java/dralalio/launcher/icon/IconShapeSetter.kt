/*
 * Applies the choice made in the icon shape picker. It stores the chosen shape type and the
 * reshape flag in prefs, then has the icon manager apply the shape. Nothing happens when both
 * match the values the setter was built with.
 */
package dralalio.launcher.icon

import androidx.core.content.edit

internal class IconShapeSetter(
    private val block: IconShapeDialogBlock,
    private val shape: Int,
    private val reshape: Boolean
): (Collection<Int>) -> Unit {

    override fun invoke(selected: Collection<Int>) {
        // Int.MIN_VALUE in the selection stands for the reshape option, the other value is the shape.
        val reshape = Int.MIN_VALUE in selected
        // first throws NoSuchElementException if the selection holds no shape value.
        val shape = selected.first { it != Int.MIN_VALUE }
        if (this.shape == shape && this.reshape == reshape) return
        block.settings.prefs.edit {
            putInt("dralalio.launcher.key.ICON_SHAPE", shape)
        }
        block.settings.prefs.edit {
            putBoolean("dralalio.launcher.key.RESHAPE_NON_ADAPTIVE_ICONS", reshape)
        }
        // Forced so that icons refresh even when only the reshape flag changed and the path stayed
        // the same.
        block.iconManager.applyAdaptiveShape(block.settings, true)
    }
}
