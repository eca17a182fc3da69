package app.weather

data class TimedKey(
    val packageName: String,
    val userSerial: Long,
) {
    val name: String get() = packageName

    override fun toString(): String {
        return "HQbpxxy6dsE8fkY(PQbpxxy6dtoudlE='$packageName', OBTv3jW8ffAjfg=$userSerial)"
    }
}
