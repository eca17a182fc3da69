/*
 * Schedules one background run of CustomIconUploadWorker through WorkManager under a single unique
 * work name. A deferred request waits eight hours, needs unmetered network, charging and a battery
 * that is not low, and retries with exponential backoff, while an immediate request has none of
 * these.
 */
package dralalio.launcher.util

import android.content.Context

import androidx.work.BackoffPolicy
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager

import dralalio.launcher.icon.CustomIconUploadWorker

import java.util.concurrent.TimeUnit

object IconUploadScheduler {
    private const val CUSTOM_ICON_UPLOAD_WORK_ONE_TIME = "CustomIconUploadWork.OneTime"

    fun enqueueUpload(context: Context, immediate: Boolean = false) {
        val request = OneTimeWorkRequestBuilder<CustomIconUploadWorker>()
            .apply {
                if (!immediate) {
                    setInitialDelay(8, TimeUnit.HOURS)
                    setConstraints(buildConstraints())
                    // Retry delays double from five minutes: 5, then 10, then 20 and so on.
                    setBackoffCriteria(
                        BackoffPolicy.EXPONENTIAL,
                        5,
                        TimeUnit.MINUTES
                    )
                }
            }
            .build()

        // WorkManager starts on demand: no startup provider of the manifest initializes it
        if (!WorkManager.isInitialized()) WorkManager.initialize(context.applicationContext, Configuration.Builder().build())
        // REPLACE cancels any unfinished request of this name, so each deferred call restarts the
        // eight-hour wait instead of stacking uploads.
        WorkManager.getInstance(context).enqueueUniqueWork(
            CUSTOM_ICON_UPLOAD_WORK_ONE_TIME,
            ExistingWorkPolicy.REPLACE,
            request
        )
    }

    private fun buildConstraints(): Constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.UNMETERED)
        .setRequiresCharging(true)
        .setRequiresBatteryNotLow(true)
        .build()
}
