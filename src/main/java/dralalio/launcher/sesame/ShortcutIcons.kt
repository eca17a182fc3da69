package dralalio.launcher.sesame

import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.weather.IconSpec
import app.weather.LayoutState
import common.LetterDrawable
import lib.StatusBarNotificationAccent
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.util.SwitchCaseException

/**
 * Shortcut icons for CharSequence labels, using letter, system, and common icons.
 */
object ShortcutIcons {

    private fun loadUriDrawable(df: LauncherCore, uri: Uri, action: String?): Drawable? {
        val context = df.isDeclared()
        val targetSize = 0.9166667f
        try {
            when (uri.scheme) {
                ContentResolver.SCHEME_CONTENT -> {
                    val bitmap: Bitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, uri) ?: return null
                    return InsetDrawable(BitmapDrawable(context.resources, bitmap), (1 - targetSize) / 2)
                }
                ContentResolver.SCHEME_ANDROID_RESOURCE -> {
                    val drawable = loadAndroidResourceDrawable(context, uri) ?: return null
                    return if (uri.getBooleanQueryParameter("commonIcon", false)) {
                        wrapWithBackground(df, drawable, action)
                    } else {
                        InsetDrawable(drawable, (1 - targetSize) / 2)
                    }
                }
                else -> return null
            }
        } catch (e: Exception) {
        } catch (e: OutOfMemoryError) {
        }
        return null
    }

    private fun resolveColor(df: LauncherCore, action: String?): Int? {
        if (action == null) return null
        val color = df.database.appDao().findByPackage(action, df.userHelper.getUserSerial(df.userHelper.getCurrentUser()))
            .firstOrNull()?.color
        return if (color == null || color.equals(0)) null else color
    }

    private fun parseResourceId(uri: Uri): Int {
        val segments = uri.pathSegments
        try {
            return segments[0].toInt()
        } catch (nfe: NumberFormatException) {
            throw IllegalArgumentException("Unrecognized Uri format: $uri", nfe)
        }

    }

    private fun loadAndroidResourceDrawable(context: Context, uri: Uri): Drawable? {
        val authority = uri.authority ?: return null
        val resourceContext = resolvePackageContext(context, uri, authority)
        val resId = resolveResourceId(resourceContext, uri)
        return ContextCompat.getDrawable(resourceContext, resId)
    }

    /**
     * Resolves a context for the package for the given [Uri]. The Uri is
     * expected to have the AndroidManifest.xml-declared package name that
     * owns the resource as its authority.
     * The scheme is assumed to be SCHEME_ANDROID_RESOURCE.
     * If package resolution fails, the given context is returned when the
     * package string starts with its package name; otherwise an
     * IllegalArgumentException is thrown.
     */
    private fun resolvePackageContext(context: Context, uri: Uri, pkg: String): Context {
        if (pkg.equals(context.packageName))
            return context
        try {
            return context.createPackageContext(pkg, 0)
        } catch (nnfe: PackageManager.NameNotFoundException) {
            if (!pkg.startsWith(context.packageName)) {
                throw IllegalArgumentException("Failed to obtain context or unrecognized Uri " +
                        "format for: $uri", nnfe)
            }
        }
        return context
    }

    /**
     * Resolve a resource identifier using a fully specified Uri
     * with the form `android.resource://authority/type/name`.
     * The Uri is expected to have the AndroidManifest.xml-declared package name
     * that owns the resource as its authority. The Uri path should contain
     * two paths, the first being the `R` subclass, and the second being the
     * resource name. System resources are tried if the package has no match.
     * The scheme is assumed to be SCHEME_ANDROID_RESOURCE.
     * Throws an [IllegalArgumentException] if no resource id is found.
     */
    private fun resolveNamedResourceId(context: Context, uri: Uri): Int {
        val segments = uri.pathSegments
        val authority = uri.authority
        val resType = segments[0]
        val resString = segments[1]
        var resId = context.resources.getIdentifier(resString, resType, authority)
        if (resId == 0) {
            resId = Resources.getSystem().getIdentifier(resString, resType, "android")
        }
        if (resId == 0)
            throw IllegalArgumentException("Failed to find resource id for: $uri")
        return resId
    }

    /**
     * Resolve a resource identifier from a fully specified Uri
     * with the form `android.resource://authority/id` or
     * `android.resource://authority/type/name`.
     * See [parseResourceId] and [resolveNamedResourceId].
     * Throws an [IllegalArgumentException] if resource id resolution
     * for the given [Uri] fails.
     */
    private fun resolveResourceId(context: Context, uri: Uri): Int {

        when (uri.pathSegments.size) {
            1 -> return parseResourceId(uri)
            2 -> return resolveNamedResourceId(context, uri)
            else -> throw IllegalArgumentException("Unrecognized Uri format: $uri")
        }

    }

    /**
     * Wraps the given icon drawable within a background and applies
     * common formatting to it. See [IconSpec].
     */
    fun wrapWithBackground(df: LauncherCore, icon: Drawable, action: String?): Drawable {
        val context = df.isDeclared()
        val iconDrawable = DrawableCompat.wrap(icon).mutate()
        var foreground = resolveColor(df, action)
        if (foreground == null) {
            foreground = ContextCompat.getColor(context, R.color.sesame_shortcut_foreground_color)
        }
        val background = ContextCompat.getColor(context, R.color.sesame_shortcut_background_color)
        foreground = StatusBarNotificationAccent.get(
            foreground,
            background, true,
            2.0
        )
        return IconSpec(context, iconDrawable, foreground, background)
    }

    /**
     * Icon loaded from [iconUri] if possible, else a letter icon from [text],
     * else a generic link icon.
     */
    fun createShortcutIcon(df: LauncherCore, iconUri: Uri?, text: CharSequence?, action: String?): Drawable {

        val context = df.isDeclared()
        val background = ContextCompat.getColor(context, R.color.sesame_shortcut_background_color)

        var iconDrawable: Drawable? = null
        if (iconUri != null) {
            iconDrawable = loadUriDrawable(df, iconUri, action)
        }

        if (iconDrawable != null) {
            return iconDrawable
        }

        val letter = text?.trim()?.firstOrNull()?.uppercase()
        if (letter != null) {
            val foreground: Int = resolveColor(df, action) ?: ContextCompat.getColor(context, R.color.sesame_shortcut_foreground_color)
            val contrast = LayoutState.contrastOf(foreground)
            return LetterDrawable(context, letter, contrast, foreground)
        }

        val icon = ContextCompat.getDrawable(context, R.drawable.ic_link_24dp)!!
        val foreground = ContextCompat.getColor(context, R.color.sesame_shortcut_foreground_color)
        return IconSpec(context, icon, foreground, background)

    }

    /**
     * Loads from resources and returns a particular common Drawable
     * icon for a variety of known types.
     */
    fun getActionIcon(df: LauncherCore, action: String, label: String?): Drawable {
        val context = df.isDeclared()
        when (action) {
            "sms" -> return wrapWithBackground(
                df, ContextCompat.getDrawable(context, R.drawable.ic_chat_bubble_outline_24dp)!!, label
            )
            "call" -> return wrapWithBackground(
                df, ContextCompat.getDrawable(context, R.drawable.ic_phone_24dp)!!, label
            )
            "email" -> return wrapWithBackground(
                df, ContextCompat.getDrawable(context, R.drawable.ic_mail_outline_white_24dp)!!, label
            )
        }
        throw SwitchCaseException(action)
    }

}
