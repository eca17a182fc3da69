package dralalio.launcher.icon

import dralalio.launcher.R
import dralalio.launcher.core.IconSettings
import dralalio.launcher.dialog.SelectionSheet
import dralalio.launcher.util.SwitchCaseException
import androidx.core.content.ContextCompat
import app.weather.tintDrawable

internal class IconShapeDialogBlock(
        private val iconManager: IconManager,
        private val settings: IconSettings
) : (SelectionSheet<Int>.Builder) -> Unit {
    override fun invoke(builder: SelectionSheet<Int>.Builder) = buildIconShapeOptions(builder)

    private fun buildIconShapeOptions(builder: SelectionSheet<Int>.Builder) {
        val generator = settings.getDialog().getIconGenerator()

        builder.setTitle(R.string.icon_shape)

        if (iconManager.getIconPack() != null) {
            builder.addMessage(R.string.icon_shape_notice)
        }

        // Shape 1 has no preview icon.
        for (shape in listOf(2, 3, 4, 1)) {
            val iconRes = when (shape) {
                1 -> null
                2 -> R.drawable.ic_circle_24dp
                3 -> R.drawable.ic_squircle_24dp
                4 -> R.drawable.ic_rounded_rectangle_24dp
                else -> throw SwitchCaseException(iconManager.shapeType)
            }
            builder.addRadioButton(shape, iconManager.getShapeNameResource(shape),
                    summary = if (shape == 3) {
                        // Use squircle as default.
                        R.string.option_default
                    } else {
                        0
                    },
                    icon = {
                        iconRes?.let {
                            ContextCompat.getDrawable(iconManager.context, it)!!.let { preview ->
                                preview.tintDrawable(ContextCompat.getColor(iconManager.context,
                                        R.color.on_background_light))
                                generator.applyUserBadge(preview,
                                        settings.getProfile().getUserHandle())
                            }
                        }
                    })
        }

        val shapeType = iconManager.shapeType
        builder.updateSelection(shapeType)

        val reshapeNonAdaptiveIcons = iconManager.reshapeNonAdaptiveIcons
        builder.addSwitch(Int.MIN_VALUE, R.string.icon_shape_reshape_toggle_title,
                summary = R.string.icon_shape_reshape_toggle_summary,
                isChecked = reshapeNonAdaptiveIcons)
        builder.addToggle(listener = IconShapeSetter(this,
                shapeType,
                reshapeNonAdaptiveIcons))
    }
}
