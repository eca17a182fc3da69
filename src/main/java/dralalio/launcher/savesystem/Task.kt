/*
 * Contract for a unit of work, run by calling execute.
 */
package dralalio.launcher.savesystem

interface Task {
    fun execute()
}
