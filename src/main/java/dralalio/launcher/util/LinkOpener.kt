/*
 * Opens web links in two ways: as a plain ACTION_VIEW intent with launch options taken from a
 * source view, or as a styled Custom Tab. Both paths prepare the intent through IntentHelper and
 * send a missing handling activity to ActionFallback.showFallback. Other failures go to
 * ActionFallback.showError on the plain path and to ErrorReporter on the Custom Tab path.
 * appendLearnMoreLink adds clickable text whose span opens its URL in a Custom Tab.
 */
package dralalio.launcher.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import androidx.browser.customtabs.CustomTabsIntent
import app.weather.ActionFallback
import androidx.core.content.ContextCompat
import app.weather.IntentHelper
import app.weather.screenRect
import common.ErrorReporter

import dralalio.launcher.R

object LinkOpener {
    /**
     * The span keeps the context it was built with, so a click opens the URL through openCustomTab
     * with that context, not the clicked view's.
     */
    private class LinkClickableSpan(
        private val context: Context,
        private val url: String
    ) : ClickableSpan() {
        override fun onClick(view: View) {
            openCustomTab(context, url)
        }

        override fun updateDrawState(textPaint: TextPaint) {
            textPaint.color = ContextCompat.getColor(context, R.color.niagara_mid_blue)
            textPaint.isUnderlineText = true
        }
    }

    private fun buildViewIntent(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    fun appendLearnMoreLink(context: Context, builder: SpannableStringBuilder, url: String) {
        val span = LinkClickableSpan(context, url)
        // The learn-more string goes at the builder's end, with the span attached to exactly that
        // appended text.
        builder.append(context.getText(R.string.button_learn_more), span, 0)
    }

    fun openUrl(context: Context, url: String, sourceView: View?) {
        val intent = buildViewIntent(url)
        IntentHelper.prepareIntent(intent)
        // With a null source view there are no source bounds and no view-based options, so the
        // context's default launch options are used.
        intent.sourceBounds = sourceView?.screenRect
        val activityOptions = ActivityLaunchUtil.getLaunchOptions(sourceView)
            ?: ActivityLaunchUtil.getDefaultLaunchOptions(context)
        try {
            context.startActivity(intent, activityOptions)
        } catch (_: ActivityNotFoundException) {
            ActionFallback.showFallback(context)
        } catch (e: Exception) {
            ActionFallback.showError(context, e)
        }
    }

    fun openCustomTab(context: Context, url: String) {
        val intent = CustomTabsIntent.Builder()
            .setStartAnimations(
                context,
                R.anim.slide_in_bottom,
                R.anim.slide_out_top
            )
            .setExitAnimations(
                context,
                R.anim.slide_in_top,
                R.anim.slide_out_bottom
            )
            .setToolbarColor(ContextCompat.getColor(context, R.color.niagara_dark_blue))
            .setSecondaryToolbarColor(
                ContextCompat.getColor(
                    context,
                    R.color.niagara_dark_blue_variant_dark
                )
            )
            .addDefaultShareMenuItem()
            .build()
        // Unlike openUrl, this passes false as a second argument to IntentHelper.prepareIntent.
        IntentHelper.prepareIntent(intent.intent, false)
        try {
            intent.launchUrl(context, Uri.parse(url))
        } catch (_: ActivityNotFoundException) {
            // some device has no browser
            ActionFallback.showFallback(context)
        } catch (e: Exception) {
            // Failures other than a missing activity are reported through ErrorReporter instead of
            // ActionFallback.showError.
            ErrorReporter.report(e, context)
        }
    }

    /**
     * resId must name a string resource holding the URL; it is resolved before delegating to
     * openUrl.
     */
    fun openStringResourceUrl(context: Context, resId: Int, sourceView: View?) {
        openUrl(context, context.getString(resId), sourceView)
    }
}
