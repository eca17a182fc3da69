package app.weather

import android.view.View
import dralalio.launcher.purchase.PurchaseActivity

class PurchaseDisplay(activity: PurchaseActivity) : PurchaseBase(activity) {
    override fun isPurchased(): Boolean {
        return purchased
    }

    override fun bindButtons(
        monthlyLabel: CharSequence?,
        purchased: CharSequence?,
        yearlyLabel: CharSequence?,
    ) {
        val buttonOne = buttonOne()
        buttonOne.visibility = View.VISIBLE

        val buttonTwo = buttonTwo()
        buttonTwo.visibility = View.VISIBLE

        buttonOne.text = yearlyLabel
        buttonTwo.text = monthlyLabel

        buttonOne.setOnClickListener {
            controller().onPrimaryClick()
        }
        buttonTwo.setOnClickListener { view ->
            controller().onSecondaryClick()
        }
    }

    private var purchased: Boolean = false
}
