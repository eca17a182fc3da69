package app.weather

import android.content.ComponentName
import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.HomeActivity
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Handler and state manager for Tasker/Automate/MacroDroid intents.
 *
 * This class handles:
 * - Parsing plugin intents from external automation apps
 * - Managing component resolution and state
 * - Mapping task UUIDs to task records
 */
class TaskerIntentHandler(val core: LauncherContext) {

    internal val appSettings = core.screens
    internal val taskRepository = core.database.taskRepository()

    /**
     * Tasker state passed from the configuration activity.
     * @property uuid The unique identifier for this task configuration.
     * @property enable Whether to enable or disable the components.
     * @property components The list of component names to control.
     */
    class TaskerState(
        val uuid: String,
        val enable: Boolean,
        val components: List<ComponentName>
    ) {
        companion object {
            /**
             * Extracts State info from intent extras.
             * @return [TaskerState] or null if the intent or extras are missing/invalid.
             */
            fun fromIntent(intent: Intent): TaskerState? {
                val bundle = intent.extras
                    ?.getBundle("com.twofortyfouram.locale.intent.extra.BUNDLE")
                    ?: return null

                val uuid = bundle.getString("uuid") ?: return null
                if (!bundle.containsKey("enable")) return null

                val enable = bundle.getBoolean("enable")
                val components = bundle.getStringArrayList("components")
                    ?.mapNotNull { ComponentName.unflattenFromString(it) }
                    ?: emptyList()

                return TaskerState(uuid, enable, components)
            }
        }
    }

    private fun newTask(uuid: String): Task {
        val task = Task(0, uuid, 0, System.currentTimeMillis(), 0L)
        task.id = core.database.appEvents.insertTask(task).toInt()
        return task
    }

    // --- Public API ---

    /**
     * Resolves a list of [ComponentName]s into the launcher's items of these apps.
     *
     * @param components List of components to resolve.
     * @return The items found, in the order of [components].
     */
    fun resolveComponents(components: List<ComponentName>): List<AppUsageRecord> {
        val userId = core.userHelper.getUserSerial(core.userHelper.getCurrentUser())
        return components.mapNotNull { cn ->
            val appId = core.database.appDao().findId(cn.packageName, cn.className, userId)
            appId?.let { core.homeGrid.getAppItem(it, false) }
        }
    }

    /**
     * Stores the given items for [task].
     */
    fun setComponents(task: Task, info: List<AppUsageRecord>) {
        core.database.appEvents.insertAll(task.id, 2, info)
    }

    /** Looks up the [Task] stored under the given [uuid]. */
    fun getTaskByUuid(uuid: String): Task? = taskRepository.getTaskByUuid(uuid)

    /**
     * The [Task] stored for [uuid], else a new one for it, or one with a random UUID if [uuid] is not a valid UUID.
     */
    fun getOrCreateTask(uuid: String): Task = try {
        UUID.fromString(uuid)
        getTaskByUuid(uuid) ?: newTask(uuid)
    } catch (e: IllegalArgumentException) {
        newRandomTask()
    }

    fun newRandomTask(): Task = newTask(UUID.randomUUID().toString())

    fun deleteTask(task: Task) {
        core.screens.homeScreen.fab.onTaskDeleted(task)
        taskRepository.setState(task.id, 2)
        core.database.appEvents.clearList(task.id, 2)
    }

    internal fun sendPluginRefresh() {
        val observable = appSettings.getObservers()
        observable.value = RefreshAction()
    }

    companion object {
        fun formatLabel(list: List<AppUsageRecord>, remaining: Int = list.size - 3): String {
            var summary = list.take(3).joinToString { it.label }
            if (remaining > 0) {
                summary += " + $remaining"
            }
            return summary
        }
    }

    private val taskerPlugin = object : EdgeManager.Listener("net.dinglisch.android.taskerm") {
        override fun onDisabled() {
            super.onDisabled()
            if (!isAnyPluginInstalled()) {
                core.screens.homeScreen.fab.onPluginMissing()
            }
        }

        override fun onEnabled() {
            super.onEnabled()
            core.screens.homeScreen.fab.onPluginInstalled()
        }
    }
    private val automatePlugin = object : EdgeManager.Listener("com.llamalab.automate") {
        override fun onDisabled() {
            super.onDisabled()
            if (!isAnyPluginInstalled()) {
                core.screens.homeScreen.fab.onPluginMissing()
            }
        }

        override fun onEnabled() {
            super.onEnabled()
            core.screens.homeScreen.fab.onPluginInstalled()
        }
    }
    private val macroDroidPlugin = object : EdgeManager.Listener("com.arlosoft.macrodroid") {
        override fun onDisabled() {
            super.onDisabled()
            if (!isAnyPluginInstalled()) {
                core.screens.homeScreen.fab.onPluginMissing()
            }
        }

        override fun onEnabled() {
            super.onEnabled()
            core.screens.homeScreen.fab.onPluginInstalled()
        }
    }

    init {
        core.edgeManager.addListener(taskerPlugin)
        core.edgeManager.addListener(automatePlugin)
        core.edgeManager.addListener(macroDroidPlugin)
    }

    /** The home activity is there: the all-apps list of [listener]'s home screen hears whether a plug-in host is installed. */
    fun setListener(listener: LauncherContext) {
        val list = listener.screens.homeScreen.fab
        if (isAnyPluginInstalled()) list.onPluginInstalled() else list.onPluginMissing()
    }

    /**
     * Checks if any supported automation plugin is installed.
     */
    fun isAnyPluginInstalled(): Boolean {
        return taskerPlugin.isEnabled || automatePlugin.isEnabled || macroDroidPlugin.isEnabled
    }

    /**
     * Primary entry point for processing intents from automation apps.
     */
    fun handleIntent(activity: HomeActivity) {
        val intent = activity.intent

        val className: String? = intent.component?.className

        if (className == null) {
            Toast.makeText(activity, R.string.toast_invalid_tasker_intent, Toast.LENGTH_SHORT).show()
            sendPluginRefresh()
            return
        }

        val enable = when (className) {
            "dralalio.launcher.contextual.tasker.EnableProfileEditActivity" -> true
            "dralalio.launcher.contextual.tasker.DisableProfileEditActivity" -> false
            else -> {
                Toast.makeText(activity, R.string.toast_invalid_tasker_intent, Toast.LENGTH_SHORT).show()
                sendPluginRefresh()
                return
            }
        }

        if (!isAnyPluginInstalled()) {
            Toast.makeText(activity, R.string.toast_no_tasker, Toast.LENGTH_SHORT).show()
            sendPluginRefresh()
            return
        }

        if (!core.purchaseManager.purchaseFlags().isPremium) {
            Toast.makeText(activity, activity.getString(R.string.purchase_pro_required), Toast.LENGTH_SHORT).show()
            sendPluginRefresh()
            return
        }

        val taskerState = TaskerState.fromIntent(intent)

        if (taskerState != null && taskerState.enable != enable) {
            Toast.makeText(activity, R.string.toast_invalid_tasker_intent, Toast.LENGTH_SHORT).show()
            sendPluginRefresh()
            return
        }

        activity.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                val task = taskerState?.uuid?.let { getOrCreateTask(it) } ?: newRandomTask()
                setComponents(task, resolveComponents(taskerState?.components ?: emptyList()))
            }
            sendPluginRefresh()
        }
    }
}
