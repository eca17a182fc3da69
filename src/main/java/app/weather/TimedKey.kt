package app.weather

data class TimedKey(
    val packageName: String,
    val userSerial: Long,
) {
    override fun toString(): String {
        return "HQbpxxy6dsE8fkY(PQbpxxy6dtoudlE='$packageName', OBTv3jW8ffAjfg=$userSerial)"
    }
}
