/*
 * Runtime exception naming an unhandled branch value; enums are reported by ordinal, not name.
 */
package dralalio.launcher.util

class SwitchCaseException(private val case: String?) : RuntimeException() {
    constructor(case: Int) : this(case.toString())
    constructor(case: Enum<*>) : this(case.ordinal)

    override val message: String
        get() = "switch default type error: case $case"
}
