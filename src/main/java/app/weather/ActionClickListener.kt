/*
 * Any click on the attached view calls dismissAll on the shared model.
 */
package app.weather

import android.view.View

class ActionClickListener(private val model: ActionsDialogModel): View.OnClickListener {

    override fun onClick(v: View) {
        model.dismissAll()
    }

}
