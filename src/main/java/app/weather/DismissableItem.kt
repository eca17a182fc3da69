package app.weather

/** A row that the user can dismiss (a notification, a tip); [key] tells the rows of the same thing. */
interface DismissableItem {
    val key: String

    /**
     * False keeps the row in place: it cannot be dismissed.
     */
    val isDismissable: Boolean

    /** The row was dismissed: what it stands for goes too. */
    fun onRemove()
}
