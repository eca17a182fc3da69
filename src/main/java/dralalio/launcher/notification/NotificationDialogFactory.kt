/*
 * Builds the launcher's notification dialogs through host.dialogManager and wires their buttons
 * back into this same factory, so the dialogs form a loop. Onboarding leads to the cancellation
 * dialog, whose positive button reopens onboarding, and the legacy, badging and
 * broken-notification dialogs fall back to cancellation on cancel. Button labels come from
 * settings.isEnabled and settings.isDotsEnabled(), read once when each dialog is built, so they
 * show the state at that moment. Onboarding also runs a coroutine that looks for an installed
 * messenger and animates a mock notification for it, and enabling always goes through enableApp.
 */
package dralalio.launcher.notification

import android.graphics.drawable.Drawable
import android.os.Build
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.ActivityLaunchUtil
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.LinkOpener
import dralalio.launcher.util.TextDialogs
import app.weather.ActionFallback
import app.weather.AppUsageRecord
import app.weather.HomeGrid
import app.weather.awaitEndAction
import common.concat
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Creates dialogs for the notification flow.
 *
 * @see NotificationListener
 */
class NotificationDialogFactory(
    val settings: NotificationSettings,
    val host: LauncherContext
) {
    /**
     * Read once when the factory is created; string lookups and the access request use it, while
     * button handlers use dialogModel.context instead.
     */
    val context = host.appContext

    /**
     * Builds a dialog in which the user can confirm their cancellation.
     */
    private fun showCancelAccessDialog() {
        host.dialogManager.show { val dialog = this
            dialog.setTitleRes(R.string.notification_access_cancellation_title)
            dialog.setMessageRes(R.string.notification_access_cancellation_text)

            val dotsEnabled = settings.isDotsEnabled()
            // With dots on, the labels are "disable" and "keep enabled"; with dots off, they are
            // "keep disabled" and "enable". Whichever label is shown, the neutral handler turns
            // dots off and logs a false result.
            dialog.setNeutralButton(if (dotsEnabled) R.string.button_disable else R.string.button_keep_disabled) { dialogModel, _ ->
                settings.setDotsEnabled(dialogModel.appCore, false)
                host.eventLogger.logNotifDialogResult(false)
            }
            // Changes no settings; it only logs and reopens onboarding so the user can choose
            // again.
            dialog.setPositiveButtonRes(if (dotsEnabled) R.string.button_keep_enabled else R.string.button_enable) { _, _ ->
                host.eventLogger.logNotifDialogNeutral()
                // Go back to the onboarding dialog
                showNotificationAccessDialog()
            }
        }
    }

    // Shows the onboarding dialog with a preview of a messenger notification.
    fun showNotificationAccessDialog() {
        host.dialogManager.show { val dialog = this
            dialog.setTitleRes(R.string.notification_onboarding_title)
            dialog.setMessage(
                context.concat(
                    R.string.concatenation_space,
                    R.string.notification_onboarding_message,
                    R.string.notification_access_note
                )
            )

            // The neutral slot here carries a custom layout, and the lambda binds the preview
            // views inside it.
            dialog.setNeutralButton(R.layout.dialog_content_homescreen_notifications) { dialogModel, contentView ->
                val contentWrapper = contentView.findViewById<ViewGroup>(R.id.content_wrapper)
                val headerText = contentWrapper.findViewById<TextView>(R.id.header_text_view)
                val contentText = contentWrapper.findViewById<AppCompatTextView>(R.id.content_text_view)
                val iconImage = contentWrapper.findViewById<ImageView>(R.id.icon_image_view)
                val bottomRow = contentWrapper.findViewById<View>(R.id.expand_button)

                // The preview starts hidden, with a transparent wrapper and the body and expand
                // row gone, so it stays invisible if the coroutine below returns early.
                contentWrapper.alpha = 0f
                contentText.visibility = View.GONE
                bottomRow.visibility = View.GONE

                dialogModel.scope.launch {
                    // Shared with the icon loader
                    val preview = AtomicReference<AppUsageRecord?>()
                    // Null when none of the candidate packages is found, and the early return then
                    // leaves the preview hidden.
                    preview.set(searchForMessengerItemInfo(dialogModel.appCore.homeGrid))
                    if (preview.get() == null) {
                        // Do not show the rest of the preview, if we don't have a messenger app
                        return@launch
                    }

                    // The icon is loaded on the IO dispatcher with the shared reference passed in,
                    // and it is set on the view only after withContext returns to the calling
                    // dispatcher.
                    val applicationIcon: Drawable? = withContext(Dispatchers.IO, NotificationAccessCoroutine(preview))
                    iconImage.setImageDrawable(applicationIcon)
                    headerText.text = preview.get()!!.label

                    // Waits 400 ms before fading in, and awaitEndAction suspends until that
                    // animation ends, so the layout transition below starts after the fade
                    // completes.
                    delay(400L)
                    ActivityLaunchUtil.animateIn(contentWrapper).awaitEndAction()

                    // Must run before the text and visibility changes that follow, so that they
                    // animate together as one delayed transition.
                    TransitionManager.beginDelayedTransition(dialogModel.activity.rootView)

                    // The header changes from the bare label to the label and the current time,
                    // joined by the concatenation_dot string.
                    headerText.text = dialogModel.context.concat(
                        R.string.concatenation_dot,
                        appName = preview.get()!!.label,
                        time = TimestampFormatter(dialogModel.context, System.currentTimeMillis(), true).format()
                    )

                    contentText.visibility = View.VISIBLE
                    bottomRow.visibility = View.VISIBLE
                    contentText.text = dialogModel.context.concat(
                        R.string.concatenation_dot,
                        R.string.notification_onboarding_button_preview_sender, // only for preview needs
                        R.string.notification_onboarding_button_preview_message
                    )
                }
            }

            val dotsEnabled = settings.isDotsEnabled()
            // The label follows the state: no access gives "allow access", access without dots
            // gives "enable", and both give "keep enabled". For example, isEnabled true with dots
            // off shows button_enable.
            dialog.setButtonsRes(
                if (!settings.isEnabled) R.string.notification_onboarding_button_allow_notification_access
                else if (!dotsEnabled) R.string.button_enable
                else R.string.button_keep_enabled
            ) { dialogModel, view ->
                when {
                    // With the flag off, the legacy explanation is shown first, and its OK button
                    // then calls enableApp.
                    FeatureFlags.newNotificationFlow -> { enableApp(dialogModel.appCore, view) }
                    else -> { showLegacyAccessDialog() }
                }
            }

            // The handler opens the cancellation dialog rather than changing any setting here.
            dialog.setDisableButton(dotsEnabled) { _, _ ->
                showCancelAccessDialog()
            }
        }
    }

    private fun enableApp(launcherContext: LauncherContext, view: View) {
        // Dots are switched on before access is checked, so the flag stays on even if the user
        // leaves the system access screen without granting it, and the result is logged as true
        // either way.
        settings.setDotsEnabled(launcherContext, true)
        if (!settings.isEnabled) {
            // Asks for listener access only when it is not already granted.
            NotificationListener.requestAccess(context, view)
        }
        host.eventLogger.logNotifDialogResult(true)
    }

    private fun showLegacyAccessDialog() {
        host.dialogManager.show { val dialog = this
            dialog.setTitleRes(R.string.notification_onboarding_button_allow_notification_access)
            dialog.setMessageRes(R.string.notification_onboarding_legacy_access_message)

            // The content view is bound by LegacyNotificationDialogBinder instead of an inline
            // lambda.
            dialog.setNeutralButton(
                R.layout.dialog_content_legacy_notification_access,
                LegacyNotificationDialogBinder
            )

            dialog.setButtonsRes(R.string.button_okay) { dialogModel, view ->
                enableApp(dialogModel.appCore, view)
            }
            dialog.setCancelButton { _, _ ->
                showCancelAccessDialog()
            }
        }
    }

    fun showNotificationLogDialog() {
        val notificationLogger = settings.notificationLogger
        // With no logger there is nothing to dump, so the generic fallback is shown; otherwise the
        // dump is shown as a plain text dialog.
        if (notificationLogger == null) {
            // Notification logger hasn't been started yet?
            ActionFallback.showFallback(context)
        } else {
            val contents = notificationLogger.dump
            TextDialogs.showTextDialog(host, context.getText(R.string.dialog_notif_log_title), contents)
        }
    }

    // Shows the dialog explaining that notification dots are disabled in the system settings.
    fun showBadgingDialog() {
        host.dialogManager.show { val dialog = this
            dialog.setTitleRes(R.string.notification_dots_enable_title_short)
            dialog.setMessageRes(R.string.notification_dots_enable_text)

            dialog.setNeutralButton(R.string.button_change_settings) { dialogModel, view ->
                NotificationListener.openSettings(dialogModel.context, view)
                // Logs a fixed event name after the settings screen is opened.
                host.eventLogger.logEvent("notif_badging_dialog_positive")
            }
            dialog.setCancelButton { _, _ ->
                showCancelAccessDialog()
            }
        }
    }

    // Shows the dialog explaining that the system may stop the notification listener,
    // with a link to the manufacturer's page on dontkillmyapp.com.
    fun showBrokenNotificationsDialog() {
        // Worked out on each call from the device manufacturer, before the dialog is built, and
        // captured by the button below.
        val url = DontKillMyAppUrl.manufacturerUrl
        // The message has three lines: the explanation, the link text formatted with the site name
        // and the untranslated app name, and a restart hint in parentheses.
        val message = StringBuilder()
                .append(context.getString(R.string.dialog_notifications_broken_text_explanation))
                .append('\n')
                .append(context.getString(R.string.dialog_notifications_broken_text_link,
                        "dontkillmyapp.com", context.getString(R.string.app_name_untranslated)))
                .append('\n')
                .append('(')
                .append(context.getString(R.string.dialog_notifications_broken_text_restart))
                .append(')')

        host.dialogManager.show { val dialog = this
            dialog.setTitleRes(R.string.dialog_notifications_broken_title)
            dialog.setMessage(message)
            dialog.setNeutralButton(R.string.dialog_notifications_broken_button_link) { dialogModel, _ ->
                LinkOpener.openCustomTab(dialogModel.context, url)
            }
            dialog.setCancelButton { _, _ ->
                showCancelAccessDialog()
            }
        }
    }

    /**
     * Walks the candidates in their listed order and returns the first one present in allApps, so
     * list order decides priority, not install order. For example, if the second and fourth
     * candidates are both installed, the second is returned. Returns null when no candidate is
     * found, and allApps is scanned once per candidate.
     */
    suspend fun searchForMessengerItemInfo(homeGrid: HomeGrid): AppUsageRecord? {
        // Messenger apps to look for, in this order
        val commonApps = arrayListOf(
                "org.telegram.messenger",           // Telegram
                "com.whatsapp",                     // Whatsapp
                "com.discord",                      // Discord
                "com.tencent.mm",                   // Wechat
                "com.tencent.mobileqq",             // QQ
                "com.google.android.apps.messaging",     // Google Messages
                "com.samsung.android.messaging",    // Samsung Messages
                "com.android.mms",                  // Android Messenger
                "com.facebook.mlite",               // Facebook Messenger lite
                "com.facebook.orca",                // Facebook Messenger
                "com.google.android.gm",            // Gmail
        )

        // The installed-app list is fetched on the IO dispatcher, once per search.
        val allApps = withContext(Dispatchers.IO, InstalledAppsSearchContinuation(homeGrid))
        for (commonApp in commonApps) {
            val match = allApps.firstOrNull {
                it.config.packageName == commonApp
            }
            if (match != null) {
                return match
            }
        }
        return null
    }

    fun showNotificationHistory() {
        // Runs on the host's coroutine launcher, with this factory passed to the history
        // coroutine.
        host.launch(block = HistoryBuildCoroutine(this))
    }

    object DontKillMyAppUrl {
        /**
         * Returns the URL for notifications for the current device manufacturer.
         */
        val manufacturerUrl: String get() {
            val knownManufacturers = arrayOf(
                    "huawei", "samsung", "oneplus", "xiaomi", "meizu", "asus", "wiko",
                    "lenovo", "oppo", "nokia", "sony", "google", "htc"
            )
            val manufacturerName = Build.MANUFACTURER

            // Lowercased with Locale.ROOT so the result does not depend on the device language;
            // for example "Samsung" becomes "samsung" and matches. Only exact matches count, so a
            // value like "Motorola" falls through to "general".
            val knownManufacturerName = manufacturerName.lowercase(Locale.ROOT)
            val normalizedManufacturer = if (knownManufacturerName in knownManufacturers) {
                knownManufacturerName
            } else {
                "general"
            }

            // The matched or "general" name becomes the last path segment of the site address.
            return "https://dontkillmyapp.com/$normalizedManufacturer"
        }
    }
}
