package app.weather

data class TimedKey(
    val timestamp: String,
    val workout: Long,
) {
    override fun toString(): String {
        return "HQbpxxy6dsE8fkY(PQbpxxy6dtoudlE='$timestamp', OBTv3jW8ffAjfg=$workout)"
    }
}
