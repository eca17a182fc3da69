package app.weather

import android.view.View

class ActionClickListener(private val model: ActionDialogModel): View.OnClickListener {

    override fun onClick(v: View) {
        model.dismissAll()
    }

}
