/*
 * Data holder pairing a string key and value with timestamps, a count and a size.
 */
package app.weather

public class CacheRecord(
    public val key: String,
    public val value: String,
    public val createdAt: Long,
    public val count: Int,
    public val lastUsed: Long,
    public val expiresAt: Long,
    public val size: Long
)
