package app

/** How the rows of the settings screens show their texts; the settings screen sets it when it opens. */
object DialogOptions {

    /**
     * Shared by every row of every settings screen, so a change reaches all rows bound after it.
     */
    object Config {
        /** Lines a row's title may take. */
        var titleMaxLines: Int = 1

        /** Lines a row's summary may take. */
        var summaryMaxLines: Int = 3
    }
}
