/*
 * Gathers stateless launcher helpers in one object: checks on intents, settings and the device,
 * activity and PendingIntent launches with fallbacks, widget preview rendering, and retry loops
 * for suspend code. Launch helpers share ActivityLaunchUtil for options and ActionFallback for
 * failures, so a failed start shows a fallback instead of throwing. openHomeSettings escalates to
 * launchHomeViaFake, and isEmui builds on isHuawei and the reflective getSystemProperty. Vibration
 * and settings reads go through getSettingBoolean, which turns a missing setting into null so
 * callers can chain defaults with the elvis operator.
 */
package dralalio.launcher.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityOptions
import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetProviderInfo
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.os.DeadObjectException
import android.os.Environment
import android.os.Looper
import android.os.Parcelable
import android.os.PowerManager
import android.os.TransactionTooLargeException
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.Toast

import androidx.core.content.pm.PackageInfoCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import app.weather.ActionFallback
import app.weather.IntentHelper
import app.weather.screenRect
import common.ErrorReporter

import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.ui.FakeActivity
import dralalio.launcher.ui.HomeActivity

import java.util.Collections

import kotlin.system.exitProcess
import kotlinx.coroutines.delay

@Suppress("NOTHING_TO_INLINE")
object LauncherUtil {

    /**
     * Looks only at the direct cause, not at ex itself or deeper causes, so a bare
     * DeadObjectException passed in returns false.
     */
    inline fun isTransientBinderError(ex: Exception): Boolean {
        val cause = ex.cause
        return cause is TransactionTooLargeException || cause is DeadObjectException
    }

    /**
     * Resolves the current default HOME activity and compares its package with this app's; with no
     * default set, resolution may yield a non-matching entry or null, giving false.
     */
    fun isDefaultLauncher(context: Context): Boolean {
        val packageManager = context.packageManager
        val intent = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_HOME)
        val resolveInfo = packageManager.resolveActivity(intent, 0)
        return try {
            resolveInfo?.activityInfo != null && context.packageName == resolveInfo.activityInfo.packageName
        } catch (e: Exception) {
            // A failure during the comparison is reported and treated as being the default
            // launcher.
            ErrorReporter.report(e)
            true
        }
    }

    /**
     * Schedules HomeActivity 100 ms ahead with a non-waking RTC alarm, then kills the process so
     * the alarm relaunches a fresh one; FLAG_CANCEL_CURRENT replaces any earlier pending intent
     * with the same request code.
     */
    inline fun restartApp(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        if (alarmManager != null) {
            alarmManager[AlarmManager.RTC, System.currentTimeMillis() + 100] = PendingIntent.getActivity(
                context, 15476,
                Intent(context, HomeActivity::class.java),
                PendingIntent.FLAG_CANCEL_CURRENT
            )
            exitProcess(0)
        } else {
            // Without an AlarmManager the process is left running and only the fallback is shown.
            ActionFallback.showFallback(context)
        }
    }

    /**
     * Copy [text] to clipboard
     */
    fun copyToClipboard(context: Context, text: CharSequence) {
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The text doubles as the clip label.
        clipboardManager.setPrimaryClip(ClipData.newPlainText(text, text))
        Toast.makeText(context, R.string.dialog_debug_copied_text_confirmation, Toast.LENGTH_SHORT).show()
    }

    /**
     * Remove all elements in [source] from [this], which must be sorted by [comparator].
     */
    inline fun <T> MutableList<T>.removeAllSorted(
        source: List<T>,
        comparator: Comparator<in T>
    ) {
        // Each source element removes at most one matching entry, so removing duplicates needs
        // them repeated in source; a list not sorted by comparator makes binarySearch results
        // undefined.
        for (sourceElement in source) {
            val index = Collections.binarySearch(this, sourceElement, comparator)
            if (index >= 0) removeAt(index)
        }
    }

    /**
     * Turns a binary search result into the index the element has or would be inserted at.
     */
    fun toInsertionPoint(searchResult: Int): Int {
        // A miss is encoded as -(insertionPoint + 1), so -3 becomes 2 while a hit such as 4 stays
        // 4.
        return if (searchResult < 0) -(searchResult + 1) else searchResult
    }

    inline fun Intent.hasExtraOfType(key: String, clazz: Class<*>): Boolean {
        val value = getParcelableExtra<Parcelable>(key)
        // Also true when the extra is absent, so only a present value of the wrong type fails.
        return value == null || clazz.isInstance(value)
    }

    private fun isVibrateEnabled(context: Context): Boolean {
        val cr = context.contentResolver

        // Falls through from "vibrate_on" to the haptic feedback setting, then to on, using
        // whichever is found first.
        return getSettingBoolean(cr, "vibrate_on")
            ?: getSettingBoolean(cr, Settings.System.HAPTIC_FEEDBACK_ENABLED)
            ?: true // assume default to being on
    }

    @Suppress("DEPRECATION")
    inline fun LauncherApps.PinItemRequest.getPreviewViews(): RemoteViews? {
        // Null when there are no extras or the entry is not RemoteViews.
        return extras?.get("appWidgetPreview") as? RemoteViews
    }

    /** The name callers also use for [unsafeLazy]. */
    fun <T> toLazy(initializer: () -> T): Lazy<T> = unsafeLazy(initializer)

    /**
     * NONE mode skips locking, so the value must only be read from one thread or the initializer
     * may run more than once.
     */
    fun <T> unsafeLazy(initializer: () -> T): Lazy<T> {
        return lazy(LazyThreadSafetyMode.NONE, initializer)
    }

    inline fun LauncherCore.renderWidgetPreview(
        activity: Activity,
        widgetViews: RemoteViews,
        widgetInfo: AppWidgetProviderInfo,
        previewImageWidth: Int
    ): Bitmap? {
        // The target size comes from the widget's provider info via insetsHelper, and the view is
        // measured to exactly that size.
        val widgetSize = insetsHelper.getWidgetSize(widgetInfo)
        val viewWidth: Int = widgetSize.x
        val viewHeight: Int = widgetSize.y
        val view: View
        val viewPreviewWidth: Int
        val viewPreviewHeight: Int
        val scale: Float
        try {
            // Initiate the widget with the provided Remoteviews
            view = widgetViews.apply(activity, FrameLayout(activity))

            // Measure and layout
            view.measure(
                View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY)
            )
            viewPreviewWidth = view.measuredWidth
            viewPreviewHeight = view.measuredHeight
            view.layout(0, 0, viewPreviewWidth, viewPreviewHeight)
        } catch (ex: Exception) {
            // Any failure inflating or laying out the RemoteViews yields no preview rather than an
            // exception.
            return null
        }

        /*
        Scale the widget down to the requested preview width if that width is smaller
        than the measured one, otherwise keep the measured size
        */
        val previewScaledWidth: Int
        val previewScaledHeight: Int
        // Scale 1 is kept when no width is requested or it is not smaller than the measured width;
        // for example measured 400x200 with previewImageWidth 100 gives scale 0.25 and a 100x50
        // bitmap.
        if (previewImageWidth < 1 || previewImageWidth > viewPreviewWidth - 1) {
            scale = 1f
            previewScaledWidth = viewPreviewWidth
            previewScaledHeight = viewPreviewHeight
        } else {
            scale = previewImageWidth.toFloat() / viewPreviewWidth
            previewScaledWidth = previewImageWidth
            previewScaledHeight = (viewPreviewHeight * scale).toInt()
        }
        // Prepare bitmap
        val bitmap = Bitmap.createBitmap(previewScaledWidth, previewScaledHeight, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)

        // Scale to proper dimensions
        c.scale(scale, scale)

        // Draw the widget view
        view.draw(c)

        // Detaches the canvas so the returned bitmap is no longer its target.
        c.setBitmap(null)

        return bitmap
    }

    /**
     * Returns false when there is no PendingIntent or it was cancelled; without sendWithOptions
     * the data intent, context and source view are not used.
     */
    fun sendPendingIntent(
        context: Context,
        source: View?,
        pending: PendingIntent?,
        data: Intent? = null
    ): Boolean {
        if (pending == null) return false

        try {
            if (FeatureFlags.sendWithOptions) {
                pending.send(
                    context, 0, data, null, null, null,
                    ActivityLaunchUtil.getLaunchOptions(source)
                )
            } else {
                pending.send()
            }
        } catch (e: PendingIntent.CanceledException) {
            return false
        }
        return true
    }

    /**
     * Same outcome as sendPendingIntent with a different parameter order and no default for data.
     */
    fun trySendPendingIntent(
        context: Context,
        pending: PendingIntent?,
        data: Intent?,
        source: View?
    ): Boolean {
        if (pending == null) return false

        if (FeatureFlags.sendWithOptions) {
            try {
                pending.send(
                    context, 0, data, null, null, null,
                    ActivityLaunchUtil.getLaunchOptions(source)
                )
            } catch (e: PendingIntent.CanceledException) {
                return false
            }
        } else {
            try {
                pending.send()
            } catch (e: PendingIntent.CanceledException) {
                return false
            }
        }

        return true
    }

    /**
     * Always wraps the intent in a chooser started as a new task, animated from the source view's
     * launch options.
     */
    fun startActivityWithAnimation(launchContext: Context, data: Intent, source: View?) {
        startChooserActivity(
            launchContext,
            data,
            ActivityLaunchUtil.getLaunchOptions(source),
            true
        )
    }

    @SuppressLint("PrivateApi", "WrongConstant")
    fun expandStatusBar(context: Context) {
        // StatusBarManager.expandNotificationsPanel is reached by reflection; any failure is only
        // printed and the panel stays closed.
        try {
            val statusBarManagerClass = Class.forName("android.app.StatusBarManager")
            val expandMethod = statusBarManagerClass.getMethod("expandNotificationsPanel")
            expandMethod.invoke(context.getSystemService("statusbar"))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun getPinItemRequest(intent: Intent): LauncherApps.PinItemRequest? {
        // Null when the extra is absent or not a pin request.
        return intent.getParcelableExtra<Parcelable>(LauncherApps.EXTRA_PIN_ITEM_REQUEST) as? LauncherApps.PinItemRequest
    }

    fun startActivityWithFade(context: Context) {
        // Targets this app's own home activity; enter animation 0 means none, while the leaving
        // screen fades out.
        context.startActivity(
            Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .setPackage(context.packageName)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            ActivityOptions.makeCustomAnimation(
                context,
                0,
                android.R.anim.fade_out
            ).toBundle()
        )
    }

    /**
     * The options default is evaluated per call from the launch context; only
     * ActivityNotFoundException is caught, other exceptions reach the caller.
     */
    fun startChooserActivity(
        launchContext: Context, data:
        Intent, options: Bundle? = ActivityLaunchUtil.getDefaultLaunchOptions(launchContext),
        newTask: Boolean = true
    ) {
        try {
            val intent = Intent.createChooser(data, null)
            IntentHelper.prepareIntent(intent, newTask)
            launchContext.startActivity(intent, options)
        } catch (e: ActivityNotFoundException) {
            ActionFallback.showFallback(launchContext)
        }
    }

    fun Context.vibrate(): Boolean {
        // Returns false without vibrating when the user setting is off or the device has no
        // vibrator.
        if (!isVibrateEnabled(this)) return false

        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        if (!vibrator.hasVibrator()) return false

        if (FeatureFlags.predefinedVibration) {
            // VibrationEffect.EFFECT_CLICK
            vibrator.vibrate(VibrationEffect.createPredefined(0))
        } else if (FeatureFlags.waveformVibration) {
            // Waveform timings alternate off and on durations in ms, and repeat index -1 plays it
            // once.
            vibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 10, 20, 30), -1))
        } else {
            vibrator.vibrate(30)
        }
        return true
    }

    fun getApplicationInfo(manager: PackageManager, packageName: String): ApplicationInfo? {
        return try {
            // Null when the package is not installed.
            manager.getPackageInfo(packageName, 0).applicationInfo
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    fun getPackageLongVersionCode(manager: PackageManager, packageName: String): Long {
        return try {
            val info = manager.getPackageInfo(packageName, 0)
            // Returns 0 for a package that is not installed, so 0 also means absent.
            PackageInfoCompat.getLongVersionCode(info)
        } catch (e: PackageManager.NameNotFoundException) {
            0L
        }
    }

    inline fun Context.isGooglePlayServicesAvailable(): Boolean {
        // Only SUCCESS counts; any other result, such as an update being required, reads as
        // unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS
    }

    fun isPowerSaveMode(context: Context): Boolean {
        // A missing PowerManager reads as not in power save mode.
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager?
        return powerManager != null && powerManager.isPowerSaveMode
    }

    private fun getSettingBoolean(resolver: ContentResolver, name: String): Boolean? {
        return try {
            // Only the value 1 counts as true; a missing setting gives null so callers can chain a
            // fallback.
            Settings.System.getInt(resolver, name) == 1
        } catch (e: Settings.SettingNotFoundException) {
            null
        }
    }

    fun isLauncherIntent(intent: Intent?): Boolean {
        // Matches only a plain launcher intent: ACTION_MAIN with an explicit component, exactly
        // the LAUNCHER category, no data and no extras.
        if (intent == null || Intent.ACTION_MAIN != intent.action || intent.component == null) return false
        val categories = intent.categories
        if (categories == null || categories.size != 1 ||
            !intent.hasCategory(Intent.CATEGORY_LAUNCHER) || !TextUtils.isEmpty(intent.dataString)
        ) return false
        val extras = intent.extras
        // An empty extras bundle still counts as no extras.
        return extras == null || extras.keySet().isEmpty()
    }

    private fun getSystemProperty(key: String): String? {
        return try {
            // SystemProperties is hidden and read by reflection; a null or empty value becomes "",
            // while a reflection failure is logged and gives null, so callers can tell the two
            // apart.
            val systemProperties = Class.forName("android.os.SystemProperties")
            val get = systemProperties.getDeclaredMethod("get", String::class.java)

            val value = get.invoke(null, key) as String?
            if (value.isNullOrEmpty()) "" else value
        } catch (e: Exception) {
            ActionFallback.logException(e)
            null
        }
    }

    private fun isOnLooper(looper: Looper): Boolean = Looper.myLooper() == looper

    fun checkOnMainThread() {
        // check throws IllegalStateException when called from another thread.
        check(isOnLooper(Looper.getMainLooper()))
    }

    fun checkNotOnMainThread() {
        check(!isOnLooper(Looper.getMainLooper()))
    }

    inline fun Long.requireValidSerial(): Long {
        // -1 marks an unassigned serial and is rejected with an EntityException.
        if (this == -1L) throw EntityException("serial number invalid")
        return this
    }

    fun isExternalStorageAvailable(context: Context): Boolean {
        return try {
            // When primary external storage is removable, its mount state decides; otherwise the
            // first removable volume among the app's external dirs must be mounted, and none at
            // all means false.
            if (Environment.isExternalStorageRemovable()) {
                return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
            }
            val dirs = context.getExternalFilesDirs(null) ?: return false
            val dir = dirs.firstOrNull { it != null && Environment.isExternalStorageRemovable(it) }
                ?: return false
            Environment.getExternalStorageState(dir) == Environment.MEDIA_MOUNTED
        } catch (e: Exception) {
            ErrorReporter.report(e)
            false
        }
    }

    fun isComponentEnabled(context: Context, clazz: Class<*>, settingName: String): Boolean {
        // A missing setting means not enabled; the setting is searched as a string for both the
        // full and short flattened component names.
        val enabledComponents = Settings.Secure.getString(context.contentResolver, settingName) ?: return false
        val componentName = ComponentName(context, clazz)
        return enabledComponents.contains(componentName.flattenToString()) ||
            enabledComponents.contains(componentName.flattenToShortString())
    }

    /**
     * Makes up to times attempts, passing the 0-based attempt index; a non-retryable exception
     * returns null at once. The delay doubles up to maxDelay, so initialDelay 500 and maxDelay
     * 2000 wait 500, 1000, 2000, 2000.
     */
    suspend inline fun <T> retryExponentialBackoff(
        times: Int,
        initialDelay: Long,
        maxDelay: Long,
        shouldRetry: (Exception) -> Boolean,
        block: suspend (Int) -> T
    ): T? {
        var currentDelay = initialDelay
        repeat(times - 1) { attempt ->
            try {
                // A non-local return, allowed since the function is inline, ends the whole retry
                // with this result.
                return block(attempt)
            } catch (e: Exception) {
                if (!shouldRetry(e)) return null
            }
            delay(currentDelay)
            currentDelay = (currentDelay * 2.0).toLong().coerceAtMost(maxDelay)
        }
        return try {
            block(times - 1)
        } catch (e: Exception) {
            // The last attempt's exception still goes to shouldRetry, but its answer is ignored
            // and null is returned.
            shouldRetry(e)
            null
        }
    }

    /**
     * Only BRException triggers a retry; any other exception propagates. With the defaults it
     * keeps retrying practically without end, waiting 500, 1000 and so on up to 64000 ms between
     * attempts.
     */
    suspend inline fun <T> retryBillingOperation(
        times: Int = Int.MAX_VALUE,
        initialDelay: Long = 500,
        maxDelay: Long = 64000,
        block: suspend (Int) -> T
    ) {
        var currentDelay = initialDelay
        // Success on any attempt returns immediately without further delay.
        repeat(times - 1) { attempt ->
            try {
                block(attempt)
                return
            } catch (e: BRException) {
                // retried after the delay below
            }
            delay(currentDelay)
            currentDelay = (currentDelay * 2.0).toLong().coerceAtMost(maxDelay)
        }
        try {
            block(times - 1)
        } catch (e: BRException) {
            // a failure of the last attempt is ignored
        }
    }

    /**
     * Enables FakeActivity, fires a generic HOME intent for the system to resolve, then returns
     * FakeActivity to its manifest default; DONT_KILL_APP keeps the process alive through both
     * toggles.
     */
    private fun launchHomeViaFake(context: Context) {
        try {
            val pm = context.packageManager
            val cn = ComponentName(context, FakeActivity::class.java)
            // FakeActivity is only enabled while the home intent is being started
            pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
            context.startActivity(Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP)
        } catch (e1: ActivityNotFoundException) {
            ActionFallback.showFallback(context)
        } catch (e2: Exception) {
            // Unexpected errors both show the fallback and are logged.
            ActionFallback.showFallback(context)
            ActionFallback.logException(e2)
        }
    }

    fun isEmui(): Boolean {
        if (!isHuawei()) return false
        // On a Huawei device a failed property lookup is treated as EMUI; only an empty value
        // gives false.
        return getSystemProperty("ro.build.version.emui")?.isNotEmpty() ?: true
    }

    private fun isHuawei(): Boolean {
        // Manufacturer is compared case-insensitively.
        return Build.MANUFACTURER.equals("huawei", ignoreCase = true)
    }

    fun openHomeSettings(context: Context, source: View?) {
        val intent = Intent("android.settings.HOME_SETTINGS")
        var handled = false
        IntentHelper.prepareIntent(intent)
        // The source view's screen bounds travel with the intent, and its launch options are used
        // when available, else the defaults.
        intent.sourceBounds = source?.screenRect
        val options = ActivityLaunchUtil.getLaunchOptions(source) ?: ActivityLaunchUtil.getDefaultLaunchOptions(context)
        try {
            context.startActivity(intent, options)
            handled = true
        } catch (e: ActivityNotFoundException) {
            ActionFallback.showFallback(context)
        } catch (e: Exception) {
            ActionFallback.showError(context, e)
        }

        // After either failure branch has run, launching home through FakeActivity is tried as
        // well.
        if (!handled) {
            launchHomeViaFake(context)
        }
    }
}
