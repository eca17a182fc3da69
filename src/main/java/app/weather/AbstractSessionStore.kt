package app.weather

public abstract class AbstractSessionStore {

    abstract fun add(entry: SessionEntry)
    abstract fun addRecords(records: List<SessionEntry>)
    abstract fun checkRange(start: Int, end: Int)
    abstract fun queryAll(): List<Task>
    abstract fun queryActive(): List<Task>
    abstract fun getSessionId(task: Task): Long
    abstract fun findSession(packageName: String): Task?
    abstract fun deleteByPackage(packageName: String)
    abstract fun getEventArray(index: Int): Array<SessionEntry>
    abstract fun clear()
    abstract fun queryRange(start: Int, end: Int): List<IconRecord>

    abstract fun removeFrom(ids: List<Int>, index: Int)

    public fun insertAll(start: Int, end: Int, records: List<AppUsageRecord>) {
        checkRange(start, end)
        if (records.isNotEmpty()) {
            addRecords(records.mapIndexed { index, record ->
                record.prepare()
                SessionEntry(
                    start,
                    end,
                    record.iconRecord,
                    index,
                )

            })
        }
    }

    public fun insert(start: Int, end: Int, record: AppUsageRecord?) {
        checkRange(start, end)
        record?.let {
            it.prepare()
            add(
                SessionEntry(
                    start,
                    end,
                    it.iconRecord,
                    0,
                ),
            )
        }
    }

}
