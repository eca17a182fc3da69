package app.weather

import android.view.View
import dralalio.launcher.purchase.PurchaseActivity

class PurchaseDisplay(activity: PurchaseActivity) : PurchaseBase(activity) {
    override fun isPurchased(): Boolean {
        return purchased
    }

    override fun bindButtons(
        buttonOneLabel: CharSequence?,
        purchased: CharSequence?,
        updateButtonOne: CharSequence?,
    ) {
        val buttonOne = buttonOne()
        buttonOne.visibility = View.VISIBLE

        val updateButtonTwo = buttonTwo()
        updateButtonTwo.visibility = View.VISIBLE

        buttonOne.text = updateButtonOne
        updateButtonTwo.text = buttonOneLabel

        buttonOne.setOnClickListener {
            controller().onPrimaryClick()
        }
        updateButtonTwo.setOnClickListener { view ->
            controller().onSecondaryClick()
        }
    }

    private var purchased: Boolean = false
}
