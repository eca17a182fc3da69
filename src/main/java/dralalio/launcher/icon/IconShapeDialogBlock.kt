/*
 * Fills a selection sheet for choosing the icon shape when invoked as a function on its builder.
 * It adds a title, a notice when an icon pack is set, radio buttons for shape ids 2, 3, 4 and 1 in
 * that order, a toggle for reshaping non-adaptive icons, and a completion listener. The stored
 * shape is selected only after every radio button exists, and the listener gets the starting shape
 * and toggle state.
 */
package dralalio.launcher.icon

import dralalio.launcher.R
import dralalio.launcher.core.IconSettings
import dralalio.launcher.dialog.SelectionSheet
import dralalio.launcher.util.SwitchCaseException
import androidx.core.content.ContextCompat
import app.weather.tintDrawable

internal class IconShapeDialogBlock(
        val iconManager: AdaptiveIconManager,
        val settings: IconSettings
) : (SelectionSheet<Int>.Builder) -> Unit {
    override fun invoke(builder: SelectionSheet<Int>.Builder) = buildIconShapeOptions(builder)

    private fun buildIconShapeOptions(builder: SelectionSheet<Int>.Builder) {
        val generator = iconManager.iconGenerator

        builder.setTitle(R.string.icon_shape)

        // The notice is added only while an icon pack package is set.
        if (iconManager.iconPackPackage != null) {
            builder.addMessage(R.string.icon_shape_notice)
        }

        // Shape 1 has no preview icon.
        for (shape in listOf(2, 3, 4, 1)) {
            // Shape 1 maps to null, so its loader below returns null instead of a preview.
            val iconRes = when (shape) {
                1 -> null
                2 -> R.drawable.ic_circle_24dp
                3 -> R.drawable.ic_squircle_24dp
                4 -> R.drawable.ic_rounded_rectangle_24dp
                else -> throw SwitchCaseException(iconManager.readShapeType())
            }
            builder.addRadioButton(shape, iconManager.getShapeNameResource(shape),
                    subtitleRes = if (shape == 3) {
                        // Use squircle as default.
                        R.string.option_default
                    } else {
                        0
                    },
                    iconLoader = {
                        iconRes?.let {
                            // The preview is loaded when the sheet calls the loader, tinted with
                            // the light on-background colour, then badged for the current user by
                            // the icon generator.
                            ContextCompat.getDrawable(iconManager.context, it)!!.let { preview ->
                                preview.tintDrawable(ContextCompat.getColor(iconManager.context,
                                        R.color.on_background_light))
                                generator.toBadgedDrawable(preview,
                                        settings.userHelper.getCurrentUser())
                            }
                        }
                    })
        }

        val shapeType = iconManager.readShapeType()
        builder.updateSelection(shapeType)

        val reshapeNonAdaptiveIcons = iconManager.reshapeNonAdaptiveIcons
        // Int.MIN_VALUE keeps the switch id apart from the shape ids 1 to 4.
        builder.addSwitch(Int.MIN_VALUE, R.string.icon_shape_reshape_toggle_title,
                subtitleRes = R.string.icon_shape_reshape_toggle_summary,
                checked = reshapeNonAdaptiveIcons)
        // The setter receives the shape and toggle values shown when the sheet opened.
        builder.onSelectionComplete(listener = IconShapeSetter(this,
                shapeType,
                reshapeNonAdaptiveIcons))
    }
}
