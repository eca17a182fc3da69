package common

/** An item whose icon the user can change; [canReset] tells whether it now has a custom icon to reset. */
interface AppInfoTarget {
    /**
     * False when the item shows its own icon and there is nothing to reset.
     */
    fun canReset(): Boolean
}
