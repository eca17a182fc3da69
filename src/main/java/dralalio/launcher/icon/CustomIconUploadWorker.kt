package dralalio.launcher.icon

import android.content.Context
import android.preference.PreferenceManager
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dralalio.launcher.core.LauncherApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException

/**
 * Sends the icons that users picked for apps from icon packs ([IconStore.getUploadableIcons]) to the icon suggestion
 * service, as a JSON list POSTed to the address set in CUSTOM_ICON_UPLOAD_URL. Without that setting there is no
 * service to send to and nothing is sent.
 */
class CustomIconUploadWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // With no address the work reports success, so WorkManager does not retry work that has
        // nowhere to go.
        val url = prefs.getString("dralalio.launcher.key.CUSTOM_ICON_UPLOAD_URL", null)
            ?: return@withContext Result.success()
        val database = LauncherApplication.from(applicationContext).database
        val apps = database.appDao().loadAll().associateBy { it.id }
        val icons = JSONArray()
        for (icon in database.iconDao().getUploadableIcons()) {
            // Icons whose app is no longer stored are skipped.
            val app = apps[icon.itemId] ?: continue
            icons.put(JSONObject()
                .put("package_name", app.packageName)
                .put("class_name", app.className)
                .put("icon_pack", icon.iconIPPN)
                .put("icon", icon.iconResourceName)
                .put("launcher_icon_pack", icon.launcherIPPN))
        }
        // Nothing to send counts as done; no request is made.
        if (icons.length() == 0) return@withContext Result.success()
        val request = Request.Builder()
            .url(url)
            .post(icons.toString().toRequestBody("application/json".toMediaType()))
            .build()
        try {
            // use closes the response whatever the outcome.
            OkHttpClient().newCall(request).execute().use { response ->
                when {
                    response.isSuccessful -> Result.success()
                    // Server errors are retried later; any other unsuccessful code fails the work
                    // without a retry.
                    response.code >= 500 -> Result.retry()
                    else -> Result.failure()
                }
            }
        } catch (e: IOException) {
            // Network failures, such as no connection or a timeout, are retried.
            Result.retry()
        }
    }
}
