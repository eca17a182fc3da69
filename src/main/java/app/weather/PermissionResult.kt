package app.weather

/** The answer to a permission request: granted, denied (it may be asked again), or denied for good. */
enum class PermissionResult {
    GRANTED,
    /**
     * This denial leaves room to ask again; DENIED_FOREVER does not.
     */
    DENIED_ONCE,
    DENIED_FOREVER,
}
